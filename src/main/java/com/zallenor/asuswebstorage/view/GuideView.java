/*
 * Built only through Builder, which writes straight into one GuideView. show adds the view at
 * index 0 of the container and registers it as a global-layout listener on the target's view tree.
 * Each draw fills the shadow colour and, when a shape is set, clears a rounded rectangle at the
 * target's position relative to this view with a CLEAR xfermode. onGlobalLayout redraws and
 * notifies the change listener when the target moves, and release undoes show's registration and
 * drops every reference.
 */
package com.zallenor.asuswebstorage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A shadow laid over a container (the guide dialog's window) with the target view's area cut out,
 * so the target shows through. The cut-out follows the target while it moves.
 */
public class GuideView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    /** The shape the target's area is cut out in (setRadius rounds its corners); none, no cut-out. */
    public enum OnDismissListener { RECTANGLE }

    public interface OnViewChangeListener {
        void onViewChanged();
    }

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF hole = new RectF();
    /**
     * Reused buffer that getLocation returns directly, so callers see it change on the next
     * update.
     */
    private final int[] location = new int[2];
    private FrameLayout container;
    private View targetView;
    private OnDismissListener shape;
    /**
     * The default shadow is black at alpha 0x99, about 60% opaque.
     */
    private int shadowColor = 0x99000000;
    /**
     * Corner radius in pixels for both axes; 0 gives square corners.
     */
    private int radius;
    private OnViewChangeListener viewChangeListener;

    private GuideView(Context context) {
        super(context);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR punches transparent pixels into the shadow; the software layer gives the view its
        // own buffer, so only the shadow is cleared and the views behind it show through.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public static class Builder {
        private final GuideView guideView;

        /**
         * The setters write into this one view, so calling build twice returns the same instance.
         */
        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setContainer(FrameLayout container) {
            guideView.container = container;
            return this;
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setShadowColor(int color) {
            guideView.shadowColor = color;
            return this;
        }

        public GuideView build() {
            return guideView;
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        this.viewChangeListener = listener;
    }

    /** The target's top-left corner in the container's coordinates. */
    public int[] getLocation() {
        updateLocation();
        return location;
    }

    private void updateLocation() {
        if (targetView == null) return;
        int[] target = new int[2];
        int[] own = new int[2];
        targetView.getLocationOnScreen(target);
        getLocationOnScreen(own);
        // Both positions are on screen, so the difference is the target's offset inside this view;
        // e.g. target at (100,300) and view at (0,80) give (100,220).
        location[0] = target[0] - own[0];
        location[1] = target[1] - own[1];
        // The hole takes the target's size at that offset; a target not yet laid out gives an
        // empty hole.
        hole.set(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());
    }

    public void show() {
        if (container != null && getParent() == null) {
            // Index 0 puts the shadow beneath the container's other children; the getParent check
            // keeps a second show from adding it twice.
            container.addView(this, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (targetView != null) {
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        // hide keeps the view attached and its layout listener registered, so show can bring it
        // back.
        setVisibility(GONE);
    }

    /** Takes the view out of its container; it cannot be shown again. */
    public void release() {
        if (targetView != null) {
            // Runs before targetView is cleared, because the listener is removed through the
            // target's view tree.
            targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        viewChangeListener = null;
        targetView = null;
        container = null;
    }

    @Override
    public void onGlobalLayout() {
        // The old corner is saved before updateLocation overwrites hole; only a change of
        // position, not of size, redraws and notifies.
        float left = hole.left, top = hole.top;
        updateLocation();
        if (left != hole.left || top != hole.top) {
            invalidate();
            if (viewChangeListener != null) viewChangeListener.onViewChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(shadowColor);
        // Without a target or a shape the whole view stays shaded.
        if (targetView == null || shape == null) return;
        // Position is recomputed on every draw, so the hole stays right even when no layout pass
        // reported the move.
        updateLocation();
        canvas.drawRoundRect(hole, radius, radius, clearPaint);
    }
}
