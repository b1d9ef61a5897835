/*
 * Draws one month as a 7×7 grid: row 0 holds the short weekday names from Sunday, and the rows
 * below hold the days. Each day sits at cell firstCol + day - 1, where firstCol is the weekday
 * column of the 1st. The shown month is kept in mSelYear and mSelMonth and starts at today's;
 * onLeftClick and onRightClick move it and clear the selected day. A tap is mapped back to a day
 * with the same cell arithmetic, then updates the month and weekday TextViews, redraws and calls
 * DateClick. Days in daysHasThingList get a dot under the number.
 */
package cloud.dravenix.dravenix.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * <p>月历：一行星期名加六行日期(周日开头)。有记录的日期下方画圆点，点击日期回调 DateClick</p>
 */
public class MonthDateView extends View {
    private static final int COLUMNS = 7;
    /**
     * One header row plus six date rows, enough for a 31-day month that starts in the last column:
     * cell 6 + 30 = 36 falls in date row 5.
     */
    private static final int ROWS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Locale locale;
    private final int touchSlop;

    private int mSelYear;
    /** 0-based, as in Calendar. */
    private int mSelMonth;
    /** 0 while no day of the shown month is selected. */
    private int mSelDay;
    /**
     * Day numbers of the shown month to mark with a dot; the setter stores the given list itself
     * and the getter returns that same list, so changes to it show on the next draw.
     */
    private List<Integer> daysHasThingList = new ArrayList<>();
    private TextView tvDate;
    private TextView tvWeek;
    private DateClick dateClick;
    private float downX;
    private float downY;

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        locale = context.getResources().getConfiguration().locale;
        // Movement shorter than this between down and up still counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(0xFF1E88E5);
        Calendar today = Calendar.getInstance();
        mSelYear = today.get(Calendar.YEAR);
        mSelMonth = today.get(Calendar.MONTH);
    }

    public interface DateClick {
        void onClickOnDate();
    }

    public void setDateClick(DateClick dateClick) {
        this.dateClick = dateClick;
    }

    /** monthYear shows the shown month, week (may be null) the weekday of the selected day. */
    public void setTextView(TextView monthYear, TextView week) {
        tvDate = monthYear;
        tvWeek = week;
        updateTexts();
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }

    public void setDaysHasThingList(List<Integer> daysHasThingList) {
        this.daysHasThingList = daysHasThingList;
    }

    public List<Integer> getDaysHasThingList() {
        return daysHasThingList;
    }

    public boolean isCurrMonth() {
        Calendar today = Calendar.getInstance();
        return mSelYear == today.get(Calendar.YEAR) && mSelMonth == today.get(Calendar.MONTH);
    }

    /** Shows the previous month. */
    public void onLeftClick() {
        showMonth(-1);
    }

    /** Shows the next month. */
    public void onRightClick() {
        showMonth(1);
    }

    private void showMonth(int offset) {
        Calendar c = monthStart();
        // Calendar.add carries across years, e.g. month 11 (December) plus one gives month 0 of
        // the following year.
        c.add(Calendar.MONTH, offset);
        mSelYear = c.get(Calendar.YEAR);
        mSelMonth = c.get(Calendar.MONTH);
        mSelDay = 0;
        updateTexts();
        invalidate();
    }

    private Calendar monthStart() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so the result is exactly the 1st of the shown
        // month at midnight.
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        return c;
    }

    private void updateTexts() {
        Calendar c = monthStart();
        if (tvDate != null) {
            // The best pattern for year plus full month name lets the locale decide the order and
            // the separators.
            String pattern = DateFormat.getBestDateTimePattern(locale, "yyyyMMMM");
            tvDate.setText(new SimpleDateFormat(pattern, locale).format(c.getTime()));
        }
        if (tvWeek != null) {
            if (mSelDay == 0) {
                tvWeek.setText("");
            } else {
                c.set(Calendar.DAY_OF_MONTH, mSelDay);
                tvWeek.setText(new SimpleDateFormat("EEEE", locale).format(c.getTime()));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Asks for a height of width × 7 / 7, a square, and resolveSize limits it to what the
        // parent's spec allows.
        setMeasuredDimension(width, resolveSize(width * ROWS / COLUMNS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / (float) COLUMNS;
        float cellH = getHeight() / (float) ROWS;
        textPaint.setTextSize(Math.min(cellW, cellH) * 0.36f);
        // ascent is negative, so this centres the glyph box vertically in a cell; adding a row's
        // top gives that row's baseline.
        float baseline = (cellH - textPaint.ascent() - textPaint.descent()) / 2;

        String[] weekdays = new DateFormatSymbols(locale).getShortWeekdays();
        textPaint.setColor(0xFF8A8A8A);
        for (int col = 0; col < COLUMNS; col++) {
            // getShortWeekdays is indexed by the Calendar constants, with index 0 unused, so
            // SUNDAY + col runs from Sunday to Saturday.
            canvas.drawText(weekdays[Calendar.SUNDAY + col], cellW * (col + 0.5f), baseline, textPaint);
        }

        Calendar c = monthStart();
        // Column of the 1st: e.g. a month that starts on Wednesday (DAY_OF_WEEK 4) gives firstCol
        // 3, so day 1 lands in cell 3 and day 8 in cell 10, which is column 3 of the second date
        // row.
        int firstCol = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        // 0 matches no day, so today is coloured only while the current month is shown.
        int todayDay = isCurrMonth() ? today.get(Calendar.DAY_OF_MONTH) : 0;
        for (int day = 1; day <= days; day++) {
            int cell = firstCol + day - 1;
            float cx = cellW * (cell % COLUMNS + 0.5f);
            float top = cellH * (cell / COLUMNS + 1);
            if (day == mSelDay) {
                // The selection disc reuses markPaint at low alpha, and full alpha is restored for
                // the dots drawn after it.
                markPaint.setAlpha(60);
                canvas.drawCircle(cx, top + cellH / 2, Math.min(cellW, cellH) * 0.42f, markPaint);
                markPaint.setAlpha(255);
            }
            textPaint.setColor(day == todayDay ? 0xFF1E88E5 : 0xFF333333);
            canvas.drawText(String.valueOf(day), cx, top + baseline, textPaint);
            if (daysHasThingList.contains(day)) {
                canvas.drawCircle(cx, top + cellH * 0.82f, Math.min(cellW, cellH) * 0.05f, markPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true on down is needed to receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                // A tap counts only when the finger moved less than touchSlop along both axes.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    onTap(event.getX(), event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Selects the day under the tap; a tap off this month's days leaves mSelDay at 0. */
    private void onTap(float x, float y) {
        int col = (int) (x * COLUMNS / getWidth());
        // The minus one skips the header row, so a tap on the header gives row -1, which selects
        // nothing.
        int row = (int) (y * ROWS / getHeight()) - 1;
        Calendar c = monthStart();
        // Reverses the drawing arithmetic: on a 700×700 view with firstCol 3, a tap at (350, 250)
        // gives col 3, row 1 and day 7 + 3 - 3 + 1 = 8.
        int day = row * COLUMNS + col - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + 1;
        mSelDay = row >= 0 && day >= 1 && day <= c.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
        updateTexts();
        invalidate();
        // The callback fires on every tap, including one that cleared the selection, so listeners
        // tell the two apart through getmSelDay.
        if (dateClick != null) {
            dateClick.onClickOnDate();
        }
    }
}
