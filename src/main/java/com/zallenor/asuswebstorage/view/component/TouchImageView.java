/*
 * Every touch goes through a ScaleGestureDetector and then a GestureDetector. Pinches and double
 * taps call zoomBy, which swaps the FIT_CENTER layout for a MATRIX scale type seeded with the
 * fitted image matrix and scales around the focus point. Drags translate the same matrix, but only
 * while zoomed. scale holds the zoom relative to the fitted image and decides panning, what a
 * double tap does and whether the parent may intercept touches. After each change keepInView
 * clamps the matrix. A new drawable, a size change or zooming back to 1 returns to FIT_CENTER.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that zooms with a pinch or a double tap (up to four times), pans while zoomed and
 * reports single taps. Unzoomed it shows the image fit to the view.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    /**
     * Relative to the fitted size, not to the image's pixel size.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    /**
     * 1 means ImageView lays the image out with FIT_CENTER. Above 1 the view is in MATRIX mode,
     * showing zoomMatrix.
     */
    private float scale = 1f;
    private OnSingleTapListener singleTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Delivered only once a second tap has been ruled out, so a double tap never also
                // reports a single tap.
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles the zoom. From a scale of 1 it zooms to 2 at the tap point; from any
                // larger scale it goes back to the fitted image.
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning false when unzoomed leaves the image fitted and does not pan it.
                if (scale <= 1f) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so they
                // are negated to make the image follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                keepInView();
                return true;
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnSingleTabListener(OnSingleTapListener listener) {
        this.singleTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The old matrix was worked out for the previous drawable's size, so each new image starts
        // fitted.
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fitted layout depends on the view size, so a matrix built for the old size would be
        // off.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the drags pan the image instead of paging the parent.
        if (getParent() != null) {
            // Cleared again as soon as a touch arrives with the scale back at 1, so the parent can
            // take over drags.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        }
        // Always true, so the view keeps getting the rest of each gesture even when neither
        // detector acted on an event.
        return true;
    }

    private void resetZoom() {
        scale = 1f;
        // Going back to FIT_CENTER makes ImageView compute its own matrix. zoomMatrix is left
        // stale and is seeded again on the next zoom.
        setScaleType(ScaleType.FIT_CENTER);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        // Clamped to the range 1 to MAX_SCALE. For example, a scale of 3 and a factor of 2 give 6,
        // which is clamped to 4.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        // Reached when scale times factor is 1 or less, such as pinching in at a scale of 1.2 with
        // a factor of 0.8.
        if (target == 1f) {
            resetZoom();
            return;
        }
        // Only on the first step away from the fitted layout; later steps build on the matrix
        // already in use.
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from the fitted image, as FIT_CENTER lays it out.
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Scales by the ratio, so the total equals target. For example, from 2 to a target of 3
        // the matrix is scaled by 1.5 about the focus.
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        keepInView();
    }

    /** Centres a side that is smaller than the view, and stops a larger side short of its edges. */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The drawable's intrinsic bounds mapped through the matrix give the on-screen rectangle
        // of the image.
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        zoomMatrix.mapRect(bounds);
        zoomMatrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(zoomMatrix);
    }

    /**
     * Returns the offset for one axis. With a size of 1000, a span of 100 to 700 is shifted by
     * (1000 - 600) / 2 - 100 = 100 and ends up centred. A span of 50 to 1550 is shifted by -50. A
     * span of -800 to 700 is shifted by 300, so its end meets the edge. Otherwise the offset is 0.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
