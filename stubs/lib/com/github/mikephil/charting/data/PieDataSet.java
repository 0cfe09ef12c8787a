/*
 * Stand-in for MPAndroidChart 2.x's PieDataSet (not served by a registry here), written from the
 * app's calls: the slice values and their colours.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<Entry> yVals;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<>() : yVals;
        this.label = label;
    }

    public List<Entry> getYVals() { return yVals; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setSliceSpace(float degrees) { sliceSpace = degrees; }
    public void setSelectionShift(float shift) { selectionShift = shift; }
    public void setColors(List<Integer> colors) { this.colors = colors; }

    /** Colours repeat when there are fewer colours than slices. */
    public int getColor(int index) {
        return colors == null || colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }
}
