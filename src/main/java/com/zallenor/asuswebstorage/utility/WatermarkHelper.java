/*
 * Adds a full-size WatermarkView on top of the activity's content frame. The shared singleton
 * holds no state, so all the work happens per call. The view is tagged with the helper's class, so
 * a later call finds and replaces it instead of stacking a second copy.
 */
package com.zallenor.asuswebstorage.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the account name over a screen, repeated diagonally in faint text, so screenshots show who
 * took them.
 */
public class WatermarkHelper {
    private static final WatermarkHelper INSTANCE = new WatermarkHelper();

    public static WatermarkHelper getInstance() {
        return INSTANCE;
    }

    public void showWatermark(Activity activity, String account) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Without the content frame nothing is added.
        if (content == null) {
            return;
        }
        View old = content.findViewWithTag(WatermarkHelper.class);
        if (old != null) {
            content.removeView(old);
        }
        View mark = new WatermarkView(activity, account);
        mark.setTag(WatermarkHelper.class);
        // Added last, it draws above the existing children; MATCH_PARENT makes it cover the whole
        // frame.
        content.addView(mark, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static final class WatermarkView extends View {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WatermarkView(Context context, String text) {
            super(context);
            this.text = text;
            // Alpha 40 of 255 keeps the grey text faint; the size is 14 sp converted to pixels
            // with scaledDensity.
            paint.setColor(Color.argb(40, 128, 128, 128));
            paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
            // Not clickable, so touches fall through to the views underneath.
            setClickable(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Rows are six text sizes apart and each copy is followed by the same gap; e.g. at
            // scaledDensity 3 the text is 42 px, so rows are 252 px apart.
            float step = paint.getTextSize() * 6;
            canvas.save();
            canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
            // Drawing from minus one view size to twice the size fills the corners that the
            // 30-degree rotation about the centre would otherwise leave empty.
            for (float y = -getHeight(); y < getHeight() * 2; y += step) {
                for (float x = -getWidth(); x < getWidth() * 2; x += paint.measureText(text) + step) {
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }
    }
}
