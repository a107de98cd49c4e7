package com.callafen.halas.gallery.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.callafen.halas.gallery.photoview.gestures.GestureDetector;
import com.callafen.halas.gallery.photoview.gestures.OnGestureListener;
import com.callafen.halas.gallery.photoview.gestures.ScaleDragDetector;

/**
 * Adds pinch-zoom, drag and fling to an ImageView through its image matrix. The image is fitted
 * into the view whenever the view's size or drawable changes; the pager behind it gets the swipe
 * back once the image is dragged against its left or right edge.
 */
public class PhotoViewAttacher implements OnGestureListener, View.OnTouchListener, View.OnLayoutChangeListener {
    static final float MIN_SCALE = 1f;
    static final float MAX_SCALE = 3f;
    static final int EDGE_NONE = 0;
    static final int EDGE_LEFT = 1;
    static final int EDGE_RIGHT = 2;
    static final int EDGE_BOTH = 3;

    final ImageView imageView;
    final GestureDetector detector;
    final OverScroller scroller;
    /** Fits the drawable into the view. */
    final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base. */
    final Matrix suppMatrix = new Matrix();
    final Matrix drawMatrix = new Matrix();
    final RectF displayRect = new RectF();
    Drawable fittedDrawable;
    int edgeX = EDGE_BOTH;
    int flingX;
    int flingY;

    final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                suppMatrix.postTranslate(x - flingX, y - flingY);
                flingX = x;
                flingY = y;
                checkAndApply();
                ViewCompat.postOnAnimation(imageView, this);
            }
        }
    };

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scroller = new OverScroller(imageView.getContext());
        detector = new ScaleDragDetector(imageView.getContext());
        detector.setOnGestureListener(this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        fit();
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            // Keeps the pager from taking the gesture until onDrag hands it back.
            allowParentIntercept(false);
        }
        return detector.onTouchEvent(ev);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop
                || imageView.getDrawable() != fittedDrawable) {
            fit();
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        checkAndApply();
        if (!detector.isScaling() && (edgeX == EDGE_BOTH
                || (edgeX == EDGE_LEFT && dx >= 1f) || (edgeX == EDGE_RIGHT && dx <= -1f))) {
            allowParentIntercept(true);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        // Scrolls the image's top-left corner; an axis where the image is larger than the view
        // may move until an edge meets the view's edge, the other stays put.
        int x = Math.round(rect.left);
        int y = Math.round(rect.top);
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        boolean wide = rect.width() > width;
        boolean tall = rect.height() > height;
        flingX = x;
        flingY = y;
        scroller.forceFinished(true);
        scroller.fling(x, y, Math.round(velocityX), Math.round(velocityY),
                wide ? Math.round(width - rect.width()) : x, wide ? 0 : x,
                tall ? Math.round(height - rect.height()) : y, tall ? 0 : y);
        ViewCompat.postOnAnimation(imageView, flingStep);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, scaleFactor));
        suppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndApply();
    }

    float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    void allowParentIntercept(boolean allow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    /**
     * Scales the drawable to fit the view, centred, and drops the user's zoom and pan.
     */
    void fit() {
        Drawable drawable = imageView.getDrawable();
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        fittedDrawable = drawable;
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        scroller.forceFinished(true);
        baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        checkAndApply();
    }

    /**
     * Pulls the image back so it covers the view where it is larger than it, or centres it where
     * it is smaller, then shows it.
     */
    void checkAndApply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int width = imageView.getWidth();
            float dx = offset(rect.left, rect.right, width);
            float dy = offset(rect.top, rect.bottom, imageView.getHeight());
            if (rect.width() <= width) {
                edgeX = EDGE_BOTH;
            } else if (rect.left + dx >= 0) {
                edgeX = EDGE_LEFT;
            } else if (rect.right + dx <= width) {
                edgeX = EDGE_RIGHT;
            } else {
                edgeX = EDGE_NONE;
            }
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }
}
