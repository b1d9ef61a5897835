package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Stand-in for the bar-chart library's BarChart (not served by any registry under this package
 * name), with the calls the app makes. It draws the bars of its data on a Canvas with the x labels,
 * the enabled y axes' labels and grid lines and the legend; a tap selects the bar under it (reported
 * to the value-selected listener, the bar darkened and the marker drawn over it), and drags, flings,
 * taps and pinches go to the gesture listener. Bars are measured on the left axis, or on the right
 * one when the left is disabled, so the labels drawn match the bars.
 */
public class BarChart extends View {
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    /**
     * getDescription hands out this Description, but nothing in this stub draws it, whereas the
     * library draws an enabled description's text in a corner of the chart.
     */
    private final Description description = new Description();
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground;
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    private int maxVisibleCount = 100;
    private boolean pinchZoom;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean fitBars;
    private MarkerView marker;
    private Highlight highlight;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectedListener;

    /** x range of the data, the zoom factors, and the x value at the left edge of the view. */
    private float xMin, xMax = 1f;
    private float zoomX = 1f, zoomY = 1f;
    private float viewLeft;
    private float phaseX = 1f, phaseY = 1f;
    private final RectF plot = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scales;
    private MotionEvent currentEvent;
    private ChartGesture lastGesture = ChartGesture.NONE;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartGesture.SINGLE_TAP;
                if (gestureListener != null) {
                    gestureListener.onChartSingleTapped(e);
                }
                selectAt(e.getX());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here only reports the gesture, whereas the library, with double-tap
                // zoom on by default, also zooms in at the tapped point.
                lastGesture = ChartGesture.DOUBLE_TAP;
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dX, float dY) {
                if (!dragEnabled) {
                    return false;
                }
                lastGesture = ChartGesture.DRAG;
                // Only the x view pans here, so with y zoomed the view stays anchored at the axis
                // minimum, whereas the library drags the chart both ways.
                if (plot.width() > 0) {
                    viewLeft += dX / plot.width() * visibleRange();
                    clampView();
                    invalidate();
                }
                if (gestureListener != null) {
                    gestureListener.onChartTranslate(e2, -dX, -dY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling here only reports the gesture and moves nothing, whereas the library by
                // default keeps the chart sliding and slowing down after a drag.
                lastGesture = ChartGesture.FLING;
                if (gestureListener != null) {
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
        scales = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float sx = pinchZoom ? d.getScaleFactor() : ratio(d.getCurrentSpanX(), d.getPreviousSpanX());
                float sy = pinchZoom ? d.getScaleFactor() : ratio(d.getCurrentSpanY(), d.getPreviousSpanY());
                lastGesture = ChartGesture.ZOOM;
                zoom(sx, sy, d.getFocusX(), d.getFocusY());
                if (gestureListener != null) {
                    gestureListener.onChartScale(currentEvent, sx, sy);
                }
                return true;
            }
        });
    }

    private static float ratio(float now, float before) {
        return before > 0 ? now / before : 1f;
    }

    public void setData(BarData data) {
        this.data = data;
        highlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    public BarData getBarData() {
        return data;
    }

    /** Removes the data; the chart then shows its no-data text. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    /** Recomputes the x range and the axes' ranges from the data. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) {
            minX = maxX = minY = maxY = 0f;
        }
        float pad = fitBars ? data.getBarWidth() / 2f : 0f;
        xMin = minX - pad;
        xMax = Math.max(maxX + pad, xMin + 1f);
        axisLeft.calculate(minY, maxY);
        axisRight.calculate(minY, maxY);
        clampView();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Values are printed only while a data set has fewer bars than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Pads the x range by half a bar on each side so the outer bars are drawn whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        notifyDataSetChanged();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectedListener = l;
    }

    /** Grows the bars from the left (over durationX ms) and from the bottom (over durationY ms). */
    public void animateXY(final int durationX, final int durationY) {
        final int duration = Math.max(durationX, durationY);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, duration);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            phaseX = durationX > 0 ? Math.min(1f, t / durationX) : 1f;
            phaseY = durationY > 0 ? Math.min(1f, t / durationY) : 1f;
            invalidate();
        });
        animator.start();
    }

    /** Multiplies the zoom by scaleX and scaleY (never below 1), keeping the x value under pixel x in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float fraction = plot.width() > 0 ? (x - plot.left) / plot.width() : 0f;
        float anchor = viewLeft + fraction * visibleRange();
        zoomX = Math.max(1f, zoomX * scaleX);
        // y zoom here always grows upward from the axis minimum and never uses the y argument,
        // whereas the library zooms about the point (x, y).
        zoomY = Math.max(1f, zoomY * scaleY);
        viewLeft = anchor - fraction * visibleRange();
        clampView();
        invalidate();
    }

    /** Moves the left edge of the view to x, as far as the data reaches. */
    public void moveViewToX(float x) {
        viewLeft = x;
        clampView();
        invalidate();
    }

    private float visibleRange() {
        return (xMax - xMin) / zoomX;
    }

    private void clampView() {
        viewLeft = Math.max(xMin, Math.min(viewLeft, xMax - visibleRange()));
    }

    private YAxis valueAxis() {
        // The library keeps measuring a data set on its own axis (left by default) even while that
        // axis is disabled, rather than switching to the other one.
        return axisLeft.enabled || !axisRight.enabled ? axisLeft : axisRight;
    }

    private float px(float x) {
        return plot.left + (x - viewLeft) / visibleRange() * plot.width();
    }

    private float py(float y) {
        YAxis axis = valueAxis();
        return plot.bottom - (y - axis.min) / ((axis.max - axis.min) / zoomY) * plot.height();
    }

    /** Selects the bar whose column holds pixel x and tells the listener, or clears the selection. */
    private void selectAt(float x) {
        if (data == null) {
            return;
        }
        layoutPlot();
        if (plot.width() <= 0) {
            return;
        }
        // Here a tap selects a bar only within half a bar width of that bar's x, and the first
        // data set that has one wins, whereas the library picks the bar nearest to the touch.
        Highlight found = null;
        BarEntry entry = null;
        float half = data.getBarWidth() / 2f;
        float value = viewLeft + (x - plot.left) / plot.width() * visibleRange();
        for (int s = 0; s < data.getDataSets().size() && entry == null; s++) {
            IBarDataSet set = data.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (Math.abs(e.getX() - value) <= half) {
                    entry = e;
                    found = new Highlight(e.getX(), e.getY(), s);
                    break;
                }
            }
        }
        // Tapping the bar that is already selected selects it again here and reports
        // onValueSelected, whereas the library clears the selection and calls onNothingSelected.
        highlight = found;
        invalidate();
        if (selectedListener != null) {
            if (entry != null) {
                selectedListener.onValueSelected(entry, found);
            } else {
                selectedListener.onNothingSelected();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            return super.onTouchEvent(event);
        }
        currentEvent = event;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, lastGesture);
            }
        }
        if (scaleEnabled) {
            scales.onTouchEvent(event);
        }
        if (!scales.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    private float textSize(float dp) {
        return dp * density;
    }

    private float widest(YAxis axis, float[] labels) {
        if (!axis.enabled || axis.position != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        float width = 0f;
        for (float v : labels) {
            width = Math.max(width, paint.measureText(axis.valueFormatter.getFormattedValue(v)));
        }
        return width + 4 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        paint.setTextSize(textSize(10f));
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float pad = 8 * density;
        boolean xTop = xAxis.position == XAxis.XAxisPosition.TOP;
        float[] leftLabels = labelsOf(axisLeft);
        float[] rightLabels = labelsOf(axisRight);
        layoutPlot();
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        drawXAxis(canvas, xTop);
        drawYAxis(canvas, axisLeft, leftLabels, true);
        drawYAxis(canvas, axisRight, rightLabels, false);
        drawBars(canvas);
        drawLegend(canvas, pad);
    }

    /** Sets the plot area: the view less the padding and the room the labels and the legend take. */
    private void layoutPlot() {
        paint.setTextSize(textSize(10f));
        float pad = 8 * density;
        float lineHeight = paint.getFontSpacing();
        float legendHeight = 0f;
        if (!legend.drawInside && hasLegendEntries()) {
            paint.setTextSize(textSize(legend.textSize));
            legendHeight = paint.getFontSpacing() + pad / 2;
            paint.setTextSize(textSize(10f));
        }
        boolean xTop = xAxis.position == XAxis.XAxisPosition.TOP;
        float xLabels = xAxis.enabled ? lineHeight : 0f;
        boolean legendTop = legend.verticalAlignment == Legend.LegendVerticalAlignment.TOP;
        plot.set(pad + widest(axisLeft, labelsOf(axisLeft)),
                pad + (xTop ? xLabels : 0f) + (legendTop ? legendHeight : 0f),
                getWidth() - pad - widest(axisRight, labelsOf(axisRight)),
                getHeight() - pad - (xTop ? 0f : xLabels) - (legendTop ? 0f : legendHeight));
    }

    private float[] labelsOf(YAxis axis) {
        return axis.enabled ? axis.labelValues(axis.min, axis.min + (axis.max - axis.min) / zoomY) : new float[0];
    }

    private void drawXAxis(Canvas canvas, boolean top) {
        float[] values = xAxis.labelValues(viewLeft, viewLeft + visibleRange());
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v : values) {
            float x = px(v);
            if (xAxis.drawGridLines) {
                gridPaint(xAxis);
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
            }
            if (xAxis.enabled) {
                paint.setColor(Color.DKGRAY);
                float y = top ? plot.top - paint.descent() - 2 * density : plot.bottom - paint.ascent() + 2 * density;
                canvas.drawText(xAxis.valueFormatter.getFormattedValue(v), x, y, paint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] labels, boolean left) {
        if (!axis.enabled) {
            return;
        }
        boolean outside = axis.position == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
        float gap = 4 * density;
        paint.setTextAlign(left == outside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? (outside ? plot.left - gap : plot.left + gap) : (outside ? plot.right + gap : plot.right - gap);
        YAxis scale = valueAxis();
        for (float v : labels) {
            // The labels of the axis the bars are not measured on are placed by their own range.
            float y = axis == scale ? py(v) : plot.bottom - (v - axis.min) / ((axis.max - axis.min) / zoomY) * plot.height();
            if (axis.drawGridLines) {
                gridPaint(axis);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(axis.valueFormatter.getFormattedValue(v), x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    private void gridPaint(AxisBase axis) {
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setPathEffect(axis.gridDash);
    }

    private void drawBars(Canvas canvas) {
        float half = data.getBarWidth() / 2f;
        float base = py(Math.max(valueAxis().min, 0f));
        // Values are printed through a new ValueFormatter here, so a formatter set on the data or
        // on a data set is not used, unlike the library.
        ValueFormatter values = new ValueFormatter();
        BarEntry selected = null;
        canvas.save();
        canvas.clipRect(plot);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < data.getDataSets().size(); s++) {
            IBarDataSet set = data.getDataSets().get(s);
            int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
            for (int i = 0; i < shown; i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = px(e.getX() - half), right = px(e.getX() + half);
                if (drawBarShadow) {
                    paint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, plot.top, right, plot.bottom, paint);
                }
                float top = py(e.getY() * phaseY);
                paint.setColor(set.getColor());
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                if (highlight != null && highlight.getDataSetIndex() == s && highlight.getX() == e.getX()) {
                    paint.setColor(Color.argb(120, 0, 0, 0));
                    canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint);
                    selected = e;
                }
                // This limit is checked per data set and ignores zoom, whereas the library
                // compares the entry count of all the data against the limit times the x zoom.
                if (set.isDrawValuesEnabled() && set.getEntryCount() < maxVisibleCount) {
                    paint.setColor(Color.DKGRAY);
                    float y = drawValueAboveBar ? top - 2 * density : top - paint.ascent() + 2 * density;
                    canvas.drawText(values.getFormattedValue(e.getY()), (left + right) / 2, y, paint);
                }
            }
        }
        canvas.restore();
        if (selected != null && marker != null) {
            marker.refreshContent(selected, highlight);
            marker.draw(canvas, px(selected.getX()), py(selected.getY() * phaseY));
        }
    }

    private boolean hasLegendEntries() {
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void drawLegend(Canvas canvas, float pad) {
        if (!hasLegendEntries()) {
            return;
        }
        paint.setTextSize(textSize(legend.textSize));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = legend.form == Legend.LegendForm.NONE ? 0f : legend.formSize * density;
        float space = legend.xEntrySpace * density;
        float width = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                width += (form > 0 ? form + space / 2 : 0) + paint.measureText(set.getLabel()) + space;
            }
        }
        float x = legend.horizontalAlignment == Legend.LegendHorizontalAlignment.RIGHT ? getWidth() - pad - width + space : pad;
        boolean top = legend.verticalAlignment == Legend.LegendVerticalAlignment.TOP;
        float baseline = top ? pad - paint.ascent() : getHeight() - pad - paint.descent();
        for (IBarDataSet set : data.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) {
                continue;
            }
            if (form > 0) {
                paint.setColor(set.getColor());
                float mid = baseline + (paint.ascent() + paint.descent()) / 2;
                canvas.drawRect(x, mid - form / 2, x + form, mid + form / 2, paint);
                x += form + space / 2;
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.getLabel(), x, baseline, paint);
            x += paint.measureText(set.getLabel()) + space;
        }
    }
}
