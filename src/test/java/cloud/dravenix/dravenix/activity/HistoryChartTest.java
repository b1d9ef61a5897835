/*
 * Runs a visitor's speed test on the trial line so today's hourly traffic is recorded, then opens
 * the usage history from the My tab. It checks the two 24-bar charts, one in Mbps and one in MB,
 * the marker a tap on a bar shows, and the switch between the charts. It also checks that the
 * calendar accepts only days that have history. Bars are found by the current hour, and taps are
 * sent as down/up touch events at computed pixel positions, each followed by a settle so posted
 * work runs. A third test fills the history cache directly to check how an hour entry maps to its
 * index in the day.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.utils.DateUtil;
import cloud.dravenix.dravenix.utils.HistoryUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.widget.chart.XYMarkerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The My tab's usage history: today's traffic of a speed test in two hourly charts, and the calendar. */
@RunWith(RobolectricTestRunner.class)
public class HistoryChartTest {
    private final App app = new App();
    /**
     * The hour of day is read when the instance is built; the charts index their bars 0–23 by
     * hour, so this is today's bar.
     */
    private final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    @Test
    public void chartsShowTodaysHoursAndSwitch() throws Exception {
        Activity history = historyOfASpeedTest();
        BarChart band = history.findViewById(R.id.chart1), flow = history.findViewById(R.id.chart2);
        // One entry per hour of the day.
        assertEquals(24, band.getBarData().getDataSets().get(0).getEntryCount());
        assertTrue(bar(band).getY() > 5); // Mbps of the test on a 10 Mbps trial line
        assertFalse(history.findViewById(R.id.btn_next).isEnabled()); // today is the last day
        assertFalse(history.findViewById(R.id.btn_pre).isEnabled()); // and the first with history

        tapBar(band);
        assertMarker(bar(band).getY(), " Mbps", marker(band));

        // max_flow switches from the bandwidth chart to the traffic chart and changes the unit
        // label.
        app.tap(R.id.max_flow);
        assertEquals(View.GONE, band.getVisibility());
        assertEquals(View.VISIBLE, flow.getVisibility());
        assertEquals("MB", App.text(history.getWindow().getDecorView(), R.id.max_unit));
        assertTrue(bar(flow).getY() > 0);
        tapBar(flow);
        assertMarker(bar(flow).getY(), " MB", marker(flow));
    }

    @Test
    public void calendarPicksOnlyDaysOfTheHistory() throws Exception {
        Activity history = historyOfASpeedTest();
        Activity calendar = app.tap(R.id.showday);
        assertTrue(calendar instanceof CalendarActivity);
        Calendar day = Calendar.getInstance();
        // Moves to yesterday, or to tomorrow on the 1st, so the day stays in the shown month;
        // neither day has history because only today's test produced any.
        day.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1); // before or after: no history
        tapDay(calendar, day);
        assertEquals("This date is out of range", App.toast());
        assertFalse(calendar.isFinishing());

        tapDay(calendar, Calendar.getInstance());
        assertTrue(calendar.isFinishing());
        // 576 is the result code the calendar sets on a valid pick; the test hands it to the
        // history activity itself with receiveResult.
        assertEquals(576, shadowOf(calendar).getResultCode());
        shadowOf(history).receiveResult(calendar.getIntent(), 576, shadowOf(calendar).getResultIntent());
        assertEquals(DateUtil.getDateChinaStr1(DateUtil.getPhoneDateStr()), App.text(history.getWindow().getDecorView(), R.id.showday));
        // After the result, the history shows today's date again with the speed test bar.
        assertTrue(bar(history.findViewById(R.id.chart1)).getY() > 5);
    }

    @Test
    public void trafficTakesHoursInTheFormTheSpeedTakes() {
        CacheUtil.cacheStringData("userId", "u1");
        // The history is cached under the user id plus "historylist"; the hour 130000 lands at
        // index 13, and 3072 kbytes reads as 3 MB (3072 / 1024).
        CacheUtil.cacheStringData("u1historylist", "[{\"date\":20261213,\"hours\":[{\"hour\":130000,\"kbytes\":3072}]}]");
        assertEquals(3f, HistoryUtils.getDayFlow("2026-12-13").get(13), 0);
    }

    /** A visitor's speed test on the trial line makes today's traffic; then My -> history. */
    private Activity historyOfASpeedTest() throws Exception {
        app.home();
        // A null prepare result means no consent screen is needed, so starting the VPN goes
        // straight on.
        ShadowVpnService.setPrepareResult(null); // the VPN consent was given on this device before
        app.tap(R.id.ll_test_speed);
        app.tapDialog(R.id.info_yes); // Trial VIP Line
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "speeddriver.log");
        // Polls the engine log up to 100 times, 50 ms apart (about 5 s), until the speed test line
        // appears.
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath())).contains("speed test on"); i++) {
            Thread.sleep(50);
        }
        // Gives the recorded traffic time to reach the history before the screen is opened.
        app.settle(Duration.ofSeconds(1));
        app.tap(R.id.menu_my);
        return app.tap(R.id.my_customer);
    }

    private BarEntry bar(BarChart chart) {
        return chart.getBarData().getDataSets().get(0).getEntryForIndex(hour);
    }

    private void tapBar(BarChart chart) throws Exception {
        // The chart is drawn once before the reflective px call on the hour, whose result is the
        // tap's x at half the chart's height.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        float x = ReflectionHelpers.callInstanceMethod(chart, "px", ClassParameter.from(float.class, (float) hour));
        tap(chart, x, chart.getHeight() / 2f);
    }

    /** The marker shows the bar's value to two decimals, with its unit. */
    private static void assertMarker(float value, String unit, String marker) {
        assertTrue(marker, marker.endsWith(unit));
        // A tolerance of 0.0051 covers rounding to two decimals (at most 0.005) plus float slack;
        // for example, 5.237 shows as "5.24".
        assertEquals(value, Float.parseFloat(marker.substring(0, marker.length() - unit.length())), 0.0051);
    }

    private static String marker(BarChart chart) {
        // Reads the chart's private marker field, then draws the chart so the marker renders the
        // highlighted value before its first child's text is read.
        XYMarkerView marker = ReflectionHelpers.getField(chart, "marker");
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((TextView) marker.getChildAt(0)).getText().toString();
    }

    /** A tap on the day's cell of the shown month: a row of weekday names, then weeks from Sunday. */
    private void tapDay(Activity calendar, Calendar day) throws Exception {
        View month = calendar.findViewById(R.id.monthDateView);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index is the 1st's offset from Sunday plus day − 1; for a month starting on a
        // Wednesday (DAY_OF_WEEK 4), day 10 gives 3 + 9 = 12.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The view is split into 7 columns and 7 rows, the first row holding weekday names; cell
        // 12 is tapped at x = width × 5.5 / 7 and y = height × 2.5 / 7, the centre of column 5 in
        // the second week row.
        tap(month, month.getWidth() * (cell % 7 + 0.5f) / 7, month.getHeight() * (cell / 7 + 1.5f) / 7);
    }

    private void tap(View view, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, make a click; the settle then lets its
        // handlers run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        app.settle(Duration.ofSeconds(1));
    }
}
