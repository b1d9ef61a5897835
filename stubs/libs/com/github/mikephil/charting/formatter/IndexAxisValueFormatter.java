package com.github.mikephil.charting.formatter;

import java.util.List;

/**
 * Stand-in for the bar-chart library's IndexAxisValueFormatter: the label of x value i is the i-th
 * string, and there is none outside the list.
 */
public class IndexAxisValueFormatter extends ValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(List<String> values) {
        this.values = values;
    }

    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
