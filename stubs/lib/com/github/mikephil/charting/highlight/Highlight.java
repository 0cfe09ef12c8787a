/*
 * Stand-in for MPAndroidChart 2.x's Highlight (not served by a registry here). The app only
 * passes null (no highlight), so it holds nothing.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
