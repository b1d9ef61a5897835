/*
 * Shows a user's per-day bandwidth and traffic as hourly bar charts, one day at a time. Arrows, a
 * fling gesture and a calendar screen change the day. initData requests the last 30 days of
 * history; when the "historylist" event arrives, receiveEvent fills both charts for curday from
 * HistoryUtils. Later day changes go through updateBarData, which redraws only the visible chart,
 * and only once that chart holds data. typeTag is the shared switch between the two series: 11
 * selects the Mbps chart fed by getDayData, 22 the MB chart fed by getDayFlow.
 */
package cloud.dravenix.dravenix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.DateUtil;
import cloud.dravenix.dravenix.utils.HistoryUtils;
import cloud.dravenix.dravenix.utils.ServiceInterface;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.utils.eventbus.Event;
import cloud.dravenix.dravenix.widget.CustomPageView;
import cloud.dravenix.dravenix.widget.TitleAcionBar;
import cloud.dravenix.dravenix.widget.chart.MyValueFormatter;
import cloud.dravenix.dravenix.widget.chart.XYMarkerView;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  读取用户的每天的带宽值，流量值（不会超过一个月）
 */
public class HistoryActivity extends BaseComActivity implements View.OnClickListener {

    private TitleAcionBar title;
    private TextView maxband,unit;
    private TextView maxflow,showday;
    private BarChart chart,flowchart;
    private ImageView pre,next;
    private CustomPageView pageType;

    /**
     * Days held as DateUtil date strings: curday is the day on screen, nowday the phone date when
     * the screen opened, and endday the start of the requested range.
     */
    private String endday,curday,nowday;

    /**
     * Filled by receiveEvent from curday's data; updateBarData reloads the chart for curday from
     * HistoryUtils instead.
     */
    List<String> xAxisValues = new ArrayList<String>();
    List<Float> yAxisValues = new ArrayList<Float>();
    List<String> xAxisFlows = new ArrayList<String>();
    List<Float> yAxisFlows = new ArrayList<Float>();
    List<Float> yAxistemp = new ArrayList<Float>();

    /**
     * One label for each hour of a day, 24 in all. Only every third hour has text, so the axis
     * reads 0, 3, 6 and so on up to 21 without crowding.
     */
    String[] hours = new String[]{"0","","","3","","","6","","","9","","","12","","","15","","","18","","","21","",""};

    /**
     * 11 while the Mbps chart is shown, 22 while the MB chart is shown. changeTag sets it;
     * updateBarData, setRightAxis and the value marker read it.
     */
    private int typeTag=11;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_max_point);
        title = $$(R.id.bar_max_point);
        pageType = $$(R.id.all_max_page);
        chart = (BarChart) findViewById(R.id.chart1);
        flowchart = $$(R.id.chart2);

        maxband = (TextView) findViewById(R.id.max_band);
        maxflow = (TextView) findViewById(R.id.max_flow);
        unit = (TextView) findViewById(R.id.max_unit);

        pre = (ImageView) findViewById(R.id.btn_pre);
        next = (ImageView) findViewById(R.id.btn_next);
        showday = (TextView) findViewById(R.id.showday);

        title.setTitle(getString(R.string.info_history),"13");

        showday.setOnClickListener(this);
        maxband.setOnClickListener(this);
        maxflow.setOnClickListener(this);
        pre.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        pageType.UIHandler(pageType);

        // Both start as the phone's date. nowday stays fixed and bounds the next arrow, while
        // curday moves with the arrows, flings and calendar.
        curday = DateUtil.getPhoneDateStr().trim();
        nowday = DateUtil.getPhoneDateStr().trim();

        changeBtn();

        showday.setText(DateUtil.getDateChinaStr1(curday));

        // Thirty days before curday; for example, with curday on the 31st of a month, endday is
        // the 1st.
        endday = DateUtil.getPlusDate(curday, -30); // 请求一份最新的一个月的数据

        Map map = new HashMap();
        map.put( "userid", CacheUtil.getStringData("userId","") );
        map.put( "startdate", DateUtil.strToInt(endday)+"");
        map.put( "enddate", DateUtil.strToInt(curday)+"" );

        // Nothing is drawn here; the charts are filled when receiveEvent sees the "historylist"
        // event.
        ServiceInterface.getHistorys(map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pre:
                //上一日
                preOrNextday(1);

                break;
            case R.id.btn_next:
                //下一日
                preOrNextday(2);
                break;
            case R.id.max_band:

                changeTag(false);
                break;
            case R.id.max_flow:

                changeTag(true);

                break;
            case R.id.showday:

                Intent intent = new Intent(HistoryActivity.this,CalendarActivity.class);
                intent.putExtra("currday",curday);

                // 576 is the request code here and also the result code that onActivityResult
                // expects back from the calendar screen.
                this.startActivityForResult(intent,576);

                break;
            default:break;
        }
    }

    //false带宽  true流量
    private void changeTag(boolean showFlow) {
        if(!showFlow){
            maxband.setBackground(UIUtils.getDrawable(R.drawable.bor_left_all));
            maxband.setTextColor(UIUtils.getColor(R.color.white));

            maxflow.setBackground(UIUtils.getDrawable(R.drawable.bor_right_bor));
            maxflow.setTextColor(UIUtils.getColor(R.color.login_));

            chart.setVisibility(View.VISIBLE);
            flowchart.setVisibility(View.GONE);

            // Set before updateBarData, which reads typeTag to choose which day series to load.
            typeTag=11;
            updateBarData(xAxisValues,yAxisValues,chart);

            unit.setText("Mbps");

        }else{
            maxflow.setBackground(UIUtils.getDrawable(R.drawable.bor_right_all));
            maxflow.setTextColor(UIUtils.getColor(R.color.white));

            maxband.setBackground(UIUtils.getDrawable(R.drawable.bor_left_bor));
            maxband.setTextColor(UIUtils.getColor(R.color.login_));

            chart.setVisibility(View.GONE);
            flowchart.setVisibility(View.VISIBLE);

            typeTag =22;
            updateBarData(xAxisFlows,yAxisFlows,flowchart);

            unit.setText("MB");
        }
    }

    //设置上一天和下一天的按钮的点击状态
    private void changeBtn() {
        // The first selectable day, read as an int from the cache with a fixed fallback.
        // DateUtil.getDateStr turns it into a string so it can be compared with curday.
        int startdate = CacheUtil.getIntData("startdate",20190701);

        // After each image change, the arrows' existing top padding (next) and left padding (pre)
        // are applied to all four sides.
        int nextPadding = next.getPaddingTop();
        int prePadding = pre.getPaddingLeft();

        // Next is disabled on nowday, so the arrow cannot reach a day after the screen's opening
        // date.
        if (curday.equals(nowday)) {

            next.setImageResource(R.drawable.ic_arrow_right_icon_h);
            next.setPadding(nextPadding, nextPadding, nextPadding, nextPadding);
            next.setEnabled(false);
        } else {
            next.setImageResource(R.drawable.ic_arrow_right_icon);
            next.setPadding(nextPadding, nextPadding, nextPadding, nextPadding);
            next.setEnabled(true);
        }

        // Previous is disabled on the first day. The days are compared as strings, so both must
        // use the same format for the arrow to turn off.
        if (curday.equals(DateUtil.getDateStr(startdate))) {
            pre.setImageResource(R.drawable.ic_arrow_left_icon_h);
            pre.setPadding(prePadding, prePadding, prePadding, prePadding);
            pre.setEnabled(false);
        } else {
            pre.setImageResource(R.drawable.ic_arrow_left_icon);
            pre.setPadding(prePadding, prePadding, prePadding, prePadding);
            pre.setEnabled(true);
        }
    }

    //1前一天  2 后一天
    private void preOrNextday(int tag){
        // Does not check the bounds itself; callers rely on the disabled arrows or, for flings, on
        // their own checks. Tag 1 on the 20th gives the 19th; any other tag gives the 21st.
        if(tag==1){
            curday = DateUtil.getPlusDate(curday,-1);
        } else {
            curday = DateUtil.getPlusDate(curday,1);
        }

        showday.setText(DateUtil.getDateChinaStr1(curday));

        changeBtn();

        // Redraws only the chart that is on screen; the other one is refreshed when changeTag
        // switches to it.
        if(typeTag==11){
            updateBarData(xAxisValues,yAxisValues,chart);

        }else{
            updateBarData(xAxisFlows,yAxisFlows,flowchart);
        }
    }

    private void updateBarData(List<String> xAxis,List<Float> yAxis,BarChart barChart) {

        // Until receiveEvent has given the chart data, nothing is loaded here and only the redraw
        // below runs.
        if(barChart.getBarData()!=null){
            barChart.clear();

            List<Float> dayValues ;

            if(typeTag==11){
                // Reloads curday from HistoryUtils, using the series picked by typeTag.
                dayValues =  HistoryUtils.getDayData(curday);
            } else {
                dayValues = HistoryUtils.getDayFlow(curday);
            }

            // Label lists cover whole days: 24 values give one copy of hours and 48 give two,
            // while 23 give an empty list.
            List<String> xName = xName(dayValues.size()/24);

            showBarChart(xName, dayValues, barChart,typeTag);
        }

        barChart.notifyDataSetChanged();
        barChart.invalidate();
    }

    //返回X轴的值
    private List<String> xName(int size){

        List<String> list = new ArrayList<>();
        // Repeats the 24 hour labels size times; a size of 0 returns an empty list.
        for ( int i=0;i<size;i++) {
            for (int j = 0; j < hours.length; j++) {
                list.add(hours[j]);
            }
        }
        return list;
    }

    private XAxis setXAxis(BarChart barChart) {

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.enableGridDashedLine(3, 3, 0);
        // A granularity of 1 keeps one axis step per bar index, matching the integer x values that
        // showBarChart gives its entries.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(24);
        return xAxis;
    }

    private void setRightAxis(BarChart barChart) {
        MyValueFormatter valueFormatter;

        if (typeTag==11) {
            valueFormatter = new MyValueFormatter("");        //这里可以自定字符串
        }else{
            valueFormatter = new MyValueFormatter("");
        }

        YAxis right = barChart.getAxisRight();
        right.setEnabled(true);                                //是否要绘制右侧Y轴
        right.setDrawGridLines(true);                         //显示右侧Y轴网格
        right.setLabelCount(8, false);                             //标签数量
        right.setValueFormatter(valueFormatter);                   //对右侧Y轴的标签进行缩写数字个单位显示
        right.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);   //标签显示在外部
        right.setSpaceTop(15f);                                       //设置当前y轴最大值相对于图中显示的最大y轴值的距离 上距


        // Bar data sets follow the left axis by default in this chart library, so its minimum of
        // zero matters even though that axis is hidden.
        right.setAxisMinimum(0f);
        YAxis left = barChart.getAxisLeft();
        left.setEnabled(false);
        left.setAxisMinimum(0f);
    }

    public void setLegend(BarChart barChart) {
        Legend legend = barChart.getLegend();             //设置比例图标示
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);  //设置图示在上方
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT); //设置水平方向靠右
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);     //设置图示的排列方向为水平方向
        legend.setDrawInside(false);                      //显示在比例图外(true：显示在比例图内)
        legend.setForm(Legend.LegendForm.NONE);           //不绘制比例块
        legend.setFormSize(9f);                           //设置比例块大小
        legend.setTextSize(11f);                          //设置文本大小（不设置，比例块跟文字无法对齐）
        legend.setXEntrySpace(4f);                        //设置距离
    }


    private void setBarChartProperties(BarChart barChart) {

        barChart.setBackgroundColor(Color.WHITE);
        barChart.setNoDataText(getString(R.string.no_data));

        barChart.getDescription().setEnabled(false);    //关闭描述

        barChart.setDrawGridBackground(false);         //最内层是否绘制背景，默认为false
        barChart.setDrawBarShadow(false);              //是否在所有条形之后绘制一个阴影背景
        barChart.setDrawValueAboveBar(true);            //是否在条形顶部绘制值
        barChart.getDescription().setEnabled(false);    //是否显示描述
        barChart.setMaxVisibleValueCount(100);           //设置可显示最大值的个数

        barChart.setPinchZoom(false);                       //是否在两个轴上同时缩放
        barChart.setDrawGridBackground(false);    //条形背景
        barChart.setDragEnabled(true);              //允许拖动
        // The animation runs again on every showBarChart call, so each day change replays it.
        barChart.animateXY(800, 800);
        barChart.zoom(1, 1, 0, 0);

        // Scaling is off while dragging stays on, so the chart can only be panned.
        barChart.setScaleEnabled(false);           //禁止缩放
        barChart.setFitBars(true);


    }

    public void setBarChartlistener(BarChart barChart) {
        // Each showBarChart call installs new listeners on the chart, replacing the ones set
        // before.
        barChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                int startdate = CacheUtil.getIntData("startdate",20190701);

                // A rightward fling (positive velocity) goes back a day and a leftward one goes
                // forward. Each direction first checks the same bound that changeBtn uses, and a
                // velocity of zero does nothing.
                if(velocityX > 0){
                    if(!curday.equals(DateUtil.getDateStr(startdate))) {
                        preOrNextday(1);
                    }

                }else if(velocityX< 0){
                    if (!curday.equals(nowday)) {

                        preOrNextday(2);
                    }
                }
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });

        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                // Compares the value's text with "0.0": a bar of exactly 0 gets no marker, and any
                // other value gets a new marker built for the current typeTag.
                if(("" + e.getY()).equals(0.0+"")){
                    barChart.setMarker(null);

                }else{
                    XYMarkerView marker = new XYMarkerView(HistoryActivity.this, typeTag);
                    marker.setChartView(barChart); // For bounds control
                    barChart.setMarker(marker);

                }
            }

            @Override
            public void onNothingSelected() {
                KLog.d("无值点击onNothingSelected");

            }
        });
    }
    /**
     * xValues : x轴坐标字符串
     * yVlaues ：数据
     * barChart ：图表
     * type ：11带宽  22流量
     */
    public void showBarChart(final List<String> xValues,List<Float> yVlaues, final BarChart barChart,int type) {

        XAxis xAxis = setXAxis(barChart);

        IndexAxisValueFormatter xformatter = new IndexAxisValueFormatter(xValues);   //Xzhou值的显示
        xAxis.setValueFormatter(xformatter);
        // Replaces the fixed 24 from setXAxis with the actual label count, so 48 labels give 48
        // slots.
        xAxis.setLabelCount(xValues.size(), false);

        setRightAxis(barChart);
        setLegend(barChart);

        setBarChartProperties(barChart);    //bar特性设置
        setBarChartlistener(barChart);

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();     //数据集合
        // Each value's list index becomes its x, matching the label at the same index in xValues.
        for (int i = 0; i < yVlaues.size(); i++ ){
            entries.add(new BarEntry(i, yVlaues.get(i)));    //不能重复
        }

        BarDataSet barDataSet = null;            //柱状数据集

        if(type==11){
            barDataSet = new BarDataSet(entries, "");
        }else{
            barDataSet = new BarDataSet(entries, "");
        }
        barDataSet.setColor(Color.parseColor("#FF0DB7F6"));

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();   //统计图表集合
        dataSets.add(barDataSet);

        barDataSet.setDrawValues(false);          //值

        BarData data = new BarData(dataSets);

        // Each bar takes 0.7 of an x step, leaving a gap between neighbouring bars.
        data.setBarWidth(0.7f);
        barChart.setData(data);
        // Moves the view to the last bar's x so that the end of the series is in view.
        barChart.moveViewToX(yVlaues.size() - 1);       //从左向右移动。坐标轴右移
    }

    @Override
    protected void receiveEvent(Event event) {
        super.receiveEvent(event);
        // Loads curday's data for both charts together; unit stays hidden until data has arrived.
        // The day arrows are set again, as the history's first day is known only now.
        if(event.getData().equals("historylist")){
            yAxisValues = HistoryUtils.getDayData(curday);

            xAxisValues = xName(yAxisValues.size()/24);

            showBarChart(xAxisValues, yAxisValues, chart,11);

            yAxisFlows = HistoryUtils.getDayFlow(curday);

            xAxisFlows = xName(yAxisFlows.size()/24);

            showBarChart(xAxisFlows, yAxisFlows, flowchart,22);

            unit.setVisibility(View.VISIBLE);
            changeBtn();
        }

    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both codes must be 576, so a calendar closed with any other result leaves the day
        // unchanged.
        if(requestCode ==576 && resultCode==576){
            // The arrows are checked again after the redraw, because the chosen day may be nowday
            // or the first day.
            curday = data.getStringExtra("selectedday");

            showday.setText(DateUtil.getDateChinaStr1(curday));

            if(typeTag==11){
                updateBarData(xAxisValues, yAxisValues, chart);

            }else{
                updateBarData(xAxisFlows, yAxisFlows, flowchart);
            }
            changeBtn();
        }
    }
}
