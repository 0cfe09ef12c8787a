/*
 * Stand-in for MPAndroidChart 2.x's ValueFormatter (not served by a registry here).
 */
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
