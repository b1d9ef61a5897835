/*
 * Shows a month calendar from which the user picks one day between a cached start date and today.
 * The picked day is returned to the caller as "selectedday" with result code 576. Days found by
 * HistoryUtils.historylist for a yyyyMM key are marked in MonthDateView. The previous/next buttons
 * move the view one month, rebuild the marked days for the new month and disable "next" while the
 * current month is shown.
 */
package cloud.dravenix.dravenix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.DateUtil;
import cloud.dravenix.dravenix.utils.HistoryUtils;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.widget.calendar.MonthDateView;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class CalendarActivity extends BaseComActivity implements View.OnClickListener {
    private MonthDateView monthDateView;
    private TextView tvMonthDate;
    private TextView btn_right;
    private TextView btn_left;
    private TextView btn_cancel;
    private int year;
    private int month;
    private int day;
    /**
     * Day-of-month numbers that have history in the shown month; showDaylist only appends, so
     * callers clear it before loading another month.
     */
    List<Integer> list = new ArrayList<Integer>();
    private String clickDay;
    private String showDayStr;
    private String startdate;
    private String nowday;

    @Override
    protected void initView() {
        setContentView(R.layout.dialog_calendar_layout);
        tvMonthDate=(TextView) $$(R.id.tv_month_year);
        btn_left=(TextView) $$(R.id.date_left_pre);
        btn_right=(TextView) $$(R.id.date_right_next);
        btn_cancel=(TextView) $$(R.id.choose_day);
        monthDateView = (MonthDateView) $$(R.id.monthDateView);

        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // nowday is compared with dates built as year-MM-dd, and its digits give the first month
        // key below.
        nowday= DateUtil.getPhoneDateStr().trim();
        int startDate= CacheUtil.getIntData("startdate", 20190701);
        startdate=DateUtil.getDateStr(startDate);
        Intent intent= getIntent();
        intent.getStringExtra("getdate");
        monthDateView.setTextView(tvMonthDate,null);
        monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                year=monthDateView.getmSelYear();
                // Adds one to the view's month to get the month number written into the date
                // string.
                month=monthDateView.getmSelMonth()+1;
                day=monthDateView.getmSelDay();
                if (day!=0){//当前未选择时，不跳转
                    clickDay = year + "-" + getStringDay(month) + "-" + getStringDay(day);
                    // Both checks use differentDays(earlier, later) >= 0: the day may not be after
                    // today and may not be before startdate.
                    if (DateUtil.differentDays(DateUtil.sToDate(clickDay), DateUtil.sToDate(nowday)) >= 0
                    && DateUtil.differentDays(DateUtil.sToDate(startdate),DateUtil.sToDate(clickDay)) >= 0){
                        Intent intent =new Intent();
                        intent.putExtra("selectedday",clickDay);
                        // The caller reads the picked day from the "selectedday" extra under
                        // result code 576.
                        setResult(576,intent);
                        finish();
                    }else {
                        // A day outside the allowed range only shows a toast and keeps the
                        // calendar open.
                        UIUtils.showToastStr(CalendarActivity.this.getString(R.string.out_of_click));

                    }

                }
            }
        });

        updateDateUI();
        // Turns yyyy-MM-dd into yyyyMMdd and drops the last two digits, giving the yyyyMM key that
        // getInitList also builds.
        String nowDigits=nowday.replace("-", "");
        String listkey=nowDigits.substring(0,nowDigits.length() - 2);

        showDaylist(listkey);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_day://取消按钮
                finish();
                break;
            case R.id.date_left_pre:
                monthDateView.onLeftClick();
                // Cleared first so marks from the previous month are not carried into the new one.
                list.clear();
                getInitList();
                updateDateUI();

                break;
            case R.id.date_right_next:
                monthDateView.onRightClick();
                list.clear();
                getInitList();
                updateDateUI();
                break;
        }
    }
    /**
     * Zero-pads to two digits, e.g. 7 gives "07" and 12 stays "12".
     */
    public static String getStringDay(int day) {
        return day < 10 ? "0" + day : "" + day;
    }
    /**
     * Takes the last two characters of a history entry as its day of month.
     */
    private String lastDayNum(String string) {
        int index= string.length();
        return string.substring(index-2);//截取字符串后两位，为日期
    }

    /**
     * Builds year plus zero-padded month, the same yyyyMM form as the key used in initData.
     */
    private void getInitList(){//获取当前所选月份的list集合
        year=monthDateView.getmSelYear();
        month=monthDateView.getmSelMonth()+1;
        showDayStr = year + getStringDay(month);
        showDaylist(showDayStr);
    }
    /**
     * Each entry is turned into a string, its last two characters are parsed as a day
     * (Integer.parseInt throws if they are not digits), and the view is redrawn with the new
     * marks.
     */
    public void showDaylist(String key){
        List historyDates = HistoryUtils.historylist(key);
        for (int i=0;i<historyDates.size();i++){
            KLog.e("***"+historyDates.get(i)+"***");
            String dayStr=lastDayNum(historyDates.get(i)+"").trim();
            int dayOfMonth =Integer.parseInt(dayStr);
            list.add(dayOfMonth);
        }
        monthDateView.setDaysHasThingList(list);
        monthDateView.getDaysHasThingList();
        monthDateView.invalidate();
    }

    /**
     * Disabling "next" on the current month stops paging past it.
     */
    private void updateDateUI() {
        if(monthDateView.isCurrMonth()){
            btn_right.setBackground(UIUtils.getDrawable(R.drawable.ic_arrow_right_icon_h));
            btn_right.setEnabled(false);
        }else{
            btn_right.setBackground(UIUtils.getDrawable(R.drawable.ic_arrow_right_icon));
            btn_right.setEnabled(true);
        }
    }

}
