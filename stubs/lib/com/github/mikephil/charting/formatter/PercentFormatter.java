/*
 * Stand-in for MPAndroidChart 2.x's PercentFormatter (not served by a registry here): a value
 * with one decimal and " %".
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/**
 * Holds no x index or data set index, unlike the library's Highlight.
 */
public class PercentFormatter implements ValueFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
