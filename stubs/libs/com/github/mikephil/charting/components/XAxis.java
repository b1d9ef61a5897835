package com.github.mikephil.charting.components;

/**
 * Stand-in for the bar-chart library's XAxis: labels under (or over) the bars.
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    public XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
