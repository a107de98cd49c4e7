/*
 * Compound view that inflates its own layout into itself and offers setters for the icon and the
 * two texts; makeDark restyles it in place.
 */
package com.callafen.halas.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.halas.R;

/**
 * City statistic tile: an icon, a value and its label, light by default.
 */
public class CityMeasureButton extends FrameLayout {
    ImageView imageView;
    TextView textView1;
    TextView textView2;

    public CityMeasureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this makes the layout's root the first child, which makeDark recolours.
        LayoutInflater.from(context).inflate(R.layout.view_city_measure_button, this, true);
        imageView = (ImageView) findViewById(R.id.imageView);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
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
     * Switches the tile to a dark background with light texts.
     */
    public void makeDark() {
        // A tile once made dark stays dark, as no method sets the light colours back.
        getChildAt(0).setBackgroundColor(0xFF37474F);
        textView1.setTextColor(Color.WHITE);
        textView2.setTextColor(0xFFCFD8DC);
    }
}
