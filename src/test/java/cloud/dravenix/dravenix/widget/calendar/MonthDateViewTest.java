/*
 * Checks MonthDateView's day grid by laying the view out as 7 by 7 cells of 100 pixels and sending
 * taps to cell centres. It moves back one month, taps the 15th and checks the selected date and
 * the click callback. It then taps a weekday-name cell and moves forward again to the current
 * month.
 */
package cloud.dravenix.dravenix.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CalendarActivity returns the day tapped in the month grid. */
@RunWith(RobolectricTestRunner.class)
public class MonthDateViewTest {
    /**
     * The view is measured and laid out at exactly 7 cells each way, so a cell's pixel position
     * follows from its column and row.
     */
    private static final int CELL = 100;

    @Test
    public void reportsTheDayTappedInTheShownMonth() {
        MonthDateView view = new MonthDateView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(7 * CELL, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(7 * CELL, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 7 * CELL, 7 * CELL);
        int[] clicks = {0};
        view.setDateClick(() -> clicks[0]++);

        // The previous month; row 0 holds the weekday names, weeks start on Sunday.
        view.onLeftClick();
        assertFalse(view.isCurrMonth());
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        // The 1st's offset from Sunday plus 14 gives the 15th's index among the day cells; e.g. if
        // the 1st is a Wednesday (DAY_OF_WEEK 4), the index is 3 + 14 = 17, which is column 3, day
        // row 2, and screen row 3 below the names.
        int cell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 14; // the 15th
        tap(view, cell % 7, cell / 7 + 1);
        assertEquals(1, clicks[0]);
        assertEquals(month.get(Calendar.YEAR), view.getmSelYear());
        assertEquals(month.get(Calendar.MONTH), view.getmSelMonth());
        assertEquals(15, view.getmSelDay());

        tap(view, 6, 0); // a weekday name is no day
        assertEquals(2, clicks[0]);
        // The callback still runs, but the selected day falls to 0.
        assertEquals(0, view.getmSelDay());

        view.onRightClick();
        assertTrue(view.isCurrMonth());
    }

    private static void tap(View view, int col, int row) {
        long t = SystemClock.uptimeMillis();
        float x = col * CELL + CELL / 2f;
        float y = row * CELL + CELL / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
