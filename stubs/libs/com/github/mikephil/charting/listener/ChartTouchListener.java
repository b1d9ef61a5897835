package com.github.mikephil.charting.listener;

/**
 * Stand-in for the bar-chart library's ChartTouchListener: only its kinds of gesture, which the chart
 * (whose own touch handling lives in BarChart) reports to its OnChartGestureListener.
 */
public abstract class ChartTouchListener {
    public enum ChartGesture {
        /**
         * MPAndroidChart has X_ZOOM, Y_ZOOM, PINCH_ZOOM and ROTATE in place of ZOOM.
         */
        NONE, DRAG, ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }
}
