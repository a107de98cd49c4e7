/*
 * Builds a drawer list: a header at position 0, then one row per menu title, each with the icon at
 * the same index in the icons array. A tap on a row reports the menu index, not the list position,
 * so position 3 reports 2.
 */
package com.callafen.halas.adapter.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.halas.R;
import com.callafen.halas.util.ItemClickListener;

public class MainActivityMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String[] menus;
    private int[] icons;
    private ItemClickListener itemClickListener;

    /**
     * With a null context nothing is stored, and getItemCount returns 0 before it would read the
     * null menus array.
     */
    public MainActivityMenuAdapter(Context context, String[] menus, int[] icons, ItemClickListener itemClickListener) {
        if (context == null) {
            return;
        }

        this.context = context;

        this.menus = menus;
        this.icons = icons;

        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts use the same holder type; for the header the icon and title lookups go
        // unused, since binding skips position 0.
        if (viewType == 1) {
            return new VHItem(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_mainactivity_drawer_header, parent, false));
        } else {
            return new VHItem(LayoutInflater.from(context)
                    .inflate(R.layout.adapter_mainactivity_drawer_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VHItem vhItem = (VHItem) holder;

        if (position != 0) {
            // Menus and icons are paired by index, so icons needs at least as many entries as
            // menus.
            String item = menus[position - 1];
            int icon = icons[position - 1];

            vhItem.imageViewLeft.setImageResource(icon);
            vhItem.textViewTitle.setText(item);

            vhItem.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtracting one removes the header offset, so the listener gets the index
                    // into menus.
                    itemClickListener.onItemClicked(position - 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty menu array also hides the header.
        if (context == null || menus.length == 0) {
            return 0;
        }
        // miejsce dla naglowka
        return menus.length + 1;
    }

    /**
     * Row holder that is also used for the header; content is the row root that takes the click
     * handler.
     */
    class VHItem extends RecyclerView.ViewHolder {
        public ImageView imageViewLeft;
        public TextView textViewTitle;

        public View content;

        public VHItem(View v) {
            super(v);

            imageViewLeft = (ImageView) v.findViewById(R.id.imageViewLeft);
            textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);

            content = v;
        }
    }

}
