/*
 * Compound view that inflates an icon and a caption into itself. It makes its height equal its
 * width by passing the width spec for both dimensions. The two setters pass resource ids straight
 * to the inner views.
 */
package com.callafen.halas.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.halas.R;

/**
 * Button with an icon above a caption, always as tall as it is wide.
 */
public class SquareImageButton extends FrameLayout {
    ImageView imageView;
    TextView textView;

    public SquareImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated layout to this view, so the findViewById calls below
        // search those children.
        LayoutInflater.from(context).inflate(R.layout.view_square_image_button, this, true);
        imageView = (ImageView) findViewById(R.id.imageView);
        textView = (TextView) findViewById(R.id.textView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width decides both sides.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setTextResource(int resId) {
        textView.setText(resId);
    }
}
