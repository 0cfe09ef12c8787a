/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 2.x), which no registry here
 * serves. Written from the app's calls (view/adapter/BrowsePanelAdapter): it draws the pie of the
 * given values as a ring of arcs, one colour each, starting at the rotation angle, with the hole
 * and the centre text. Legend, value labels, touch and highlight are not drawn.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean usePercentValues;
    private String description = "";
    private float dragDecelerationFrictionCoef;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private String centerText = "";
    private float centerTextSize;
    private int centerTextColor = Color.BLACK;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawSliceText = true;
    private float phase = 1f;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextSize = dp(12f);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public void setDescription(String description) { this.description = description; }
    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public void setHoleColorTransparent(boolean transparent) { holeColor = transparent ? Color.TRANSPARENT : Color.WHITE; }
    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
    public void setCenterText(String text) { centerText = text == null ? "" : text; }
    public void setCenterTextSize(float sizeDp) { centerTextSize = dp(sizeDp); }
    public void setCenterTextColor(int color) { centerTextColor = color; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public void setDrawSliceText(boolean enabled) { drawSliceText = enabled; }
    public Legend getLegend() { return legend; }
    public PieData getData() { return data; }
    public String getCenterText() { return centerText; }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** The slices grow from the rotation angle to their full sweep within the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phase = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** null clears every highlight; nothing is highlighted in this stand-in. */
    public void highlightValues(Highlight[] highs) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        List<Entry> entries = data.getDataSet().getYVals();
        float total = 0f;
        for (Entry e : entries) total += Math.abs(e.getVal());
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (total <= 0f || radius <= 0f) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        // A ring stroked at the middle of (inner, radius) leaves the hole unpainted.
        float ring = radius - inner;
        float mid = inner + ring / 2f;
        oval.set(cx - mid, cy - mid, cx + mid, cy + mid);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * Math.abs(entries.get(i).getVal()) / total * phase;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, start, sweep, false, paint);
            start += sweep;
        }
        if (drawHole && holeColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, inner, paint);
        }
        if (drawCenterText && !centerText.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(centerTextColor);
            paint.setTextSize(centerTextSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(centerText, cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}
