package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for the bar-chart library's AxisBase: what an axis draws (labels, grid lines) and how
 * its labels are spaced and written. The fields are read by BarChart when it draws.
 */
public abstract class AxisBase {
    public boolean enabled = true;
    public boolean drawGridLines = true;
    public DashPathEffect gridDash;
    public float granularity;
    public int labelCount = 6;
    public boolean forceLabels;
    public ValueFormatter valueFormatter = new ValueFormatter();
    public Float axisMinimum;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count) {
        // Unlike MPAndroidChart, which keeps the count within 2 to 25, this stub stores any count;
        // labelValues only raises it to 2.
        labelCount = count;
    }

    /** With force the labels split the range evenly, otherwise they fall on round steps. */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** The values from min to max that get a label: about labelCount of them, at least granularity apart. */
    public float[] labelValues(float min, float max) {
        int count = Math.max(labelCount, 2);
        float range = max - min;
        if (range <= 0) {
            return new float[]{min};
        }
        float step;
        if (forceLabels) {
            step = range / (count - 1);
        } else {
            double raw = range / count;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double digit = raw / magnitude;
            step = (float) ((digit > 5 ? 10 : digit > 2 ? 5 : digit > 1 ? 2 : 1) * magnitude);
        }
        if (granularity > 0) {
            step = Math.max(granularity, Math.round(step / granularity) * granularity);
        }
        float first = forceLabels ? min : (float) Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-4) + 1;
        float[] values = new float[Math.max(n, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + i * step;
        }
        return values;
    }
}
