package com.github.mikephil.charting.components;

/**
 * Stand-in for the bar-chart library's Description: the chart's caption, which the app only turns
 * off (this stand-in has no caption text, so nothing is drawn either way).
 */
public class Description {
    public boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
