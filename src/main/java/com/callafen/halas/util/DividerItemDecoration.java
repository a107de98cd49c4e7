/*
 * Reserves room at the top of each qualifying row in getItemOffsets, then draws the divider into
 * that gap in onDrawOver, after the rows are drawn.
 */
package com.callafen.halas.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider above every row of a vertical list but the first, and above the first too
 * when showFirstDivider is set.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean showFirstDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider) {
        this.divider = divider;
        this.showFirstDivider = showFirstDivider;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // A view with no adapter position, such as one being removed, reports -1 and gets no
        // divider unless showFirstDivider is set.
        return showFirstDivider || parent.getChildAdapterPosition(view) > 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            // Only the top offset is set, and the divider's intrinsic height is the size of the
            // gap.
            outRect.top = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The divider's bottom sits just above the row's top margin, filling the gap
                // reserved in getItemOffsets. Example: a row at top 120 with margin 0 and a 2 px
                // divider gets bounds from 118 to 120.
                int bottom = child.getTop()
                        - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                divider.setBounds(left, bottom - divider.getIntrinsicHeight(), right, bottom);
                divider.draw(c);
            }
        }
    }
}
