/*
 * Interface for a touch detector: it takes MotionEvents, reports drag and scale state, and accepts
 * an OnGestureListener.
 */
package com.callafen.halas.gallery.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

}
