/*
 * Draws a circular gauge: a grey track, a coloured arc in proportion to the level, a needle at the
 * arc's end and the rounded level as text. rotate stores the level and posts a redraw, and onDraw
 * reads that one stored value, so updates may come from a background thread.
 */
package com.callafen.halas.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sound level gauge: a 240 degree arc from 0 to 120 dB with a needle and the level as text. The
 * filled part turns red above 60 dB, the level a measurement counts as bad.
 */
public class GaugeView extends View {
    static final float MAX_DB = 120f;
    static final float BAD_DB = 60f;
    /**
     * Canvas angles run clockwise from the positive x axis, so the arc starts lower left, passes
     * the top and ends lower right at 30 degrees.
     */
    static final float START_ANGLE = 150f;
    static final float SWEEP = 240f;

    final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF oval = new RectF();

    /**
     * Volatile so a level written by rotate on another thread is seen by onDraw on the UI thread.
     */
    volatile float value;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        needlePaint.setColor(0xFF263238);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(0xFF263238);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Moves the needle to the level, kept within 0..120 dB (silence gives negative infinity).
     * Safe to call from any thread.
     */
    public void rotate(float dB) {
        // NaN also fails the test and becomes 0.
        value = dB > 0 ? Math.min(dB, MAX_DB) : 0;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Height resolves towards the width, so the view is square unless the parent forces
        // another height.
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = (size - stroke) / 2;
        // Read once so the arc, needle and text all use the same level even if rotate runs
        // mid-draw.
        float level = value;
        // Example: 90 dB gives 240 * 90 / 120 = 180 degrees of arc, which puts the needle at 330
        // degrees, up and to the right.
        float sweep = SWEEP * level / MAX_DB;

        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0xFFE0E0E0);
        canvas.drawArc(oval, START_ANGLE, SWEEP, false, arcPaint);
        // Exactly 60 dB still draws green; only levels above it turn red.
        arcPaint.setColor(level > BAD_DB ? 0xFFE53935 : 0xFF43A047);
        canvas.drawArc(oval, START_ANGLE, sweep, false, arcPaint);

        double angle = Math.toRadians(START_ANGLE + sweep);
        // The needle stops one stroke short of the arc's centre line.
        float length = radius - stroke;
        needlePaint.setStrokeWidth(stroke / 3);
        canvas.drawLine(cx, cy, cx + (float) (length * Math.cos(angle)),
                cy + (float) (length * Math.sin(angle)), needlePaint);
        canvas.drawCircle(cx, cy, stroke / 2, needlePaint);

        textPaint.setTextSize(size / 8);
        canvas.drawText(Math.round(level) + " dB", cx, cy + radius * 0.6f, textPaint);
    }
}
