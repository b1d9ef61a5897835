/*
 * Builds a three-bar chart in code, taps its middle bar and reads the text of the marker, once for
 * each unit tag. The marker is created in the value-selected listener, so it exists only if the
 * tap hit a bar. The chart is then drawn, which has the marker refresh its content for the
 * highlighted entry before the text is read.
 */
package cloud.dravenix.dravenix.widget.chart;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** History: tapping a bar shows its value with the chart's unit (11 = Mbps, 22 = MB) in the marker. */
@RunWith(RobolectricTestRunner.class)
public class XYMarkerViewTest {
    @Test
    public void tappedBarShowsValueWithUnit() {
        // 12.5 is the middle bar's value, shown with two decimals and the unit that the tag
        // selects.
        assertEquals("12.50 Mbps", markerTextAfterTap(11));
        assertEquals("12.50 MB", markerTextAfterTap(22));
    }

    private String markerTextAfterTap(int typeTag) {
        Application app = RuntimeEnvironment.getApplication();
        BarChart chart = new BarChart(app);
        // The bar at x = 1 holds 12.5; with fit bars on it lies under the centre of the 600-pixel
        // chart, where the tap lands.
        ArrayList<BarEntry> entries = new ArrayList<>(Arrays.asList(
                new BarEntry(0, 1f), new BarEntry(1, 12.5f), new BarEntry(2, 3f)));
        BarData data = new BarData(new ArrayList<IBarDataSet>(Collections.singletonList(new BarDataSet(entries, ""))));
        chart.setFitBars(true);
        chart.setData(data);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setValueFormatter(new MyValueFormatter(""));
        // A one-element array, so that the anonymous listener can store the marker it creates.
        XYMarkerView[] marker = new XYMarkerView[1];
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                marker[0] = new XYMarkerView(app, typeTag);
                marker[0].setChartView(chart);
                chart.setMarker(marker[0]);
            }

            @Override
            public void onNothingSelected() {
            }
        });
        // The chart needs its size before a touch can be mapped to a bar; layout() gives it 600 by
        // 300.
        chart.layout(0, 0, 600, 300);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; the chart highlights the bar
        // under it and calls onValueSelected.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 150, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 150, 0));
        // Drawing onto a bitmap draws the markers of the highlighted entries, and this writes the
        // marker's text.
        chart.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        // If no bar was hit, marker[0] is still null and this line throws.
        return ((TextView) marker[0].getChildAt(0)).getText().toString();
    }
}
