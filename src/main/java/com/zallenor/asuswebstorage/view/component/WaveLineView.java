/*
 * Animates itself: each onDraw eases amplitude towards the current volume share, draws the three
 * paths, then advances phase and schedules the next frame while not paused and still moving.
 * setVolume only stores a value, and the next frame picks it up. pause ends the frame loop after
 * the current frame, while resume and startVisualizing invalidate to restart it. release zeroes
 * the state without redrawing.
 */
package com.zallenor.asuswebstorage.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.asus.userprivatestorage.R;

/**
 * Three sine lines whose height follows the recording volume (setVolume, in dB, 0 to 100). They
 * move while visualizing and not paused, and flatten out when visualizing stops.
 */
public class WaveLineView extends View {
    private static final int MAX_VOLUME = 100;
    private static final int LINES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int backgroundColor = Color.WHITE;
    private int volume;
    private float amplitude;
    private float phase;
    private boolean visualizing;
    private boolean paused;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(ContextCompat.getColor(context, R.color.color_primary));
    }

    public void setVolume(int volume) {
        // Clamped to 0 to MAX_VOLUME; for example, 130 becomes 100 and -5 becomes 0.
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
    }

    public void setBackGroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void startVisualizing() {
        visualizing = true;
        invalidate();
    }

    public void stopVisualizing() {
        visualizing = false;
        invalidate();
    }

    public void pause() {
        // No invalidate: the current frame finishes and onDraw then schedules no further frame.
        paused = true;
    }

    public void resume() {
        paused = false;
        invalidate();
    }

    public void release() {
        visualizing = false;
        paused = true;
        volume = 0;
        // Nothing is redrawn here, so the last frame stays visible until something invalidates the
        // view.
        amplitude = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        // A volume of 50 gives a target of 0.5. Once visualizing stops the target is 0, and each
        // frame keeps 0.8 of the amplitude.
        float target = visualizing ? volume / (float) MAX_VOLUME : 0f;
        // Eases towards the latest volume so the lines do not jump between samples.
        amplitude += (target - amplitude) * 0.2f;
        int width = getWidth();
        float middle = getHeight() / 2f;
        for (int line = 0; line < LINES; line++) {
            path.reset();
            // Each line is 0.3 of the full height smaller than the one before. With an amplitude
            // of 0.5 and a middle of 100, the heights are 50, 35 and 20.
            float height = amplitude * middle * (1f - line * 0.3f);
            // Samples every 4 pixels; when width is not a multiple of 4 the last point falls short
            // of the right edge.
            for (int x = 0; x <= width; x += 4) {
                float t = width == 0 ? 0 : x / (float) width;
                // The sin(pi t) envelope pins both ends of each line to the middle.
                float y = middle + height * (float) (Math.sin(Math.PI * t)
                        * Math.sin(2 * Math.PI * (2 * t + phase + line * 0.15f)));
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            // The lines fade from front to back, with alphas of 255, 185 and 115.
            paint.setAlpha(255 - line * 70);
            canvas.drawPath(path, paint);
        }
        // After stopVisualizing, frames keep coming until the amplitude falls below 0.01, so the
        // lines flatten gradually instead of vanishing.
        if (!paused && (visualizing || amplitude > 0.01f)) {
            phase += 0.04f;
            postInvalidateOnAnimation();
        }
    }
}
