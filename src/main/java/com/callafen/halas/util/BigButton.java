package com.callafen.halas.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.halas.R;

/**
 * Wide button with an icon, a label, a large value and an optional description below it.
 */
public class BigButton extends FrameLayout {
    ImageView imageView;
    TextView textView1;
    TextView textView2;
    TextView textView3;

    public BigButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_big_button, this, true);
        imageView = (ImageView) findViewById(R.id.imageView);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText1(String text) {
        textView1.setText(text);
    }

    public void setText2(String text) {
        textView2.setText(text);
    }

    /**
     * The description line stays hidden until it gets a text.
     */
    public void setText3(String text) {
        textView3.setText(text);
        textView3.setVisibility(View.VISIBLE);
    }

    /**
     * Size in sp, as in TextView.setTextSize(float).
     */
    public void setText2Size(float size) {
        textView2.setTextSize(size);
    }
}
