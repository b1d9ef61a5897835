package com.github.mikephil.charting.components;

/**
 * Stand-in for the bar-chart library's YAxis: a value axis at the left or right of the chart, its
 * range from the data (or the minimum set) up to the highest value plus spaceTop percent.
 */
public class YAxis extends AxisBase {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    public float spaceTop = 10f;
    public float min;
    public float max = 1f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    /** Sets min and max for data whose values lie from dataMin to dataMax. */
    public void calculate(float dataMin, float dataMax) {
        // Unlike MPAndroidChart, the bottom always reaches 0 and gets no space added.
        min = axisMinimum != null ? axisMinimum : Math.min(0f, dataMin);
        float range = dataMax - min;
        if (range <= 0) {
            range = 1f;
        }
        max = min + range * (1f + spaceTop / 100f);
    }
}
