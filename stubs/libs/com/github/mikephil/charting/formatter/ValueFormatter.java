package com.github.mikephil.charting.formatter;

/**
 * Stand-in for the bar-chart library's ValueFormatter: turns an axis or bar value into its label.
 * This default prints whole numbers without decimals and others with one.
 */
public class ValueFormatter {
    public String getFormattedValue(float value) {
        // Unlike MPAndroidChart's default, String.valueOf(value), which prints 5 as "5.0".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}
