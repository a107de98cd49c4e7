/*
 * Turns raw touch events into scale, drag and fling callbacks on one OnGestureListener. Every
 * event goes first to a ScaleGestureDetector. The fingers' mean position is then compared with the
 * last one to produce drag deltas, and a VelocityTracker filled from ACTION_DOWN to ACTION_UP
 * decides the fling. setOnGestureListener must be called before any touch arrives, since the
 * callbacks use listener without a check.
 */
package com.callafen.halas.gallery.photoview.gestures;

import android.content.Context;
import android.support.v4.view.ScaleGestureDetectorCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector built on ScaleGestureDetector for pinch scaling, and on the mean position of the
 * fingers with a VelocityTracker for dragging and flinging.
 */
public class ScaleDragDetector implements GestureDetector {
    final ScaleGestureDetector scaleDetector;
    final float touchSlop;
    final float minimumVelocity;
    OnGestureListener listener;
    /**
     * Exists only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; null otherwise.
     */
    VelocityTracker velocityTracker;
    float lastX;
    float lastY;
    /**
     * Becomes true once the mean position has moved touchSlop from its anchor, and stays true
     * until the gesture ends.
     */
    boolean dragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Skips a factor that is not finite, so the listener never scales by NaN or
                // infinity.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // Double-tap-and-slide zoom would fight with dragging.
        ScaleGestureDetectorCompat.setQuickScaleEnabled(scaleDetector, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Fed first so that isScaling already reflects this event when onDrag runs.
        scaleDetector.onTouchEvent(ev);

        // Mean of the fingers that stay down, so adding or lifting one does not make a jump.
        int action = ev.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so its index is left out
        // of the mean.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                x += ev.getX(i);
                y += ev.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                dragging = false;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Resetting the anchor here means the shift of the mean caused by a finger joining
                // or leaving is not reported as a drag.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                if (!dragging) {
                    // Example: with touchSlop 16, a move of (10, 12) is about 15.6 away, so there
                    // is no drag yet. lastX and lastY stay put, so the next move is measured from
                    // the same anchor.
                    dragging = Math.hypot(dx, dy) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second, the unit minimumVelocity uses.
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity();
                    float vy = velocityTracker.getYVelocity();
                    // One axis reaching the minimum is enough to fling.
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minimumVelocity) {
                        listener.onFling(lastX, lastY, vx, vy);
                    }
                }
                // falls through to release the tracker
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragging = false;
                break;
        }
        // Always consumes the event so the following moves and ups keep arriving.
        return true;
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }
}
