/*
 * Draws a bar chart: a row of column labels, a base line, then one rounded, gradient-filled bar
 * per column scaled against a shared maximum, with a tapped column drawn in a solid colour. Column
 * count, maximum, labels and selection live in public static fields, so every instance shares them
 * and they must be set before the view draws; the value list comes in through setList or
 * initChart. The width is cut into maxNums + 1 equal slots, recomputed in onLayout, setList and
 * each onDraw. onTouchEvent maps a tap to a slot, records it in selectIndexRoles and invalidates.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.utils.ScreenUtils;
import cloud.dravenix.dravenix.utils.UIUtils;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类的作用是绘制圆角直角图
 */

public class MyChartView extends View {

    /**
     * Cached in onLayout; onDraw places everything vertically from mHeight, and onTouchEvent
     * builds its hit areas from both.
     */
    private int mHeight;
    private int mWidth;
    /**
     * Bar width, one twenty-fifth of the view width; 40 px for a 1000 px view.
     */
    private int mSize;
    private int mStartWidth;
    /**
     * Bar cursor; starts half a bar left of the first slot mark and moves one slot per drawn
     * column.
     */
    private int mChartWidth;
    private int leftColor;                              //直角图顶部颜色
    private int lefrColorBottom;                       //直角图最底部颜色
    private int lineColor;                             //中间的线的颜色
    private int selectLeftColor;                       //选中直角图的颜色
    private int lineStart;                             //画基准虚线的起点
    public static int maxHeight;                       //设置的最大高度
    public static String[] xName;                     //这个表示顶部的一些文字
    public static String[] yTitle;                    //变换的高度
    private Paint mPaint;
    private Paint mChartPaint;
    private Paint linePaint;
    private getNumberListener listener;
    private List<Float> list = new ArrayList<>();
    private Rect mBound;
    private  int number = 1000;
    /**
     * Column count; xName, yTitle and a non-empty list all need at least this many entries, since
     * onDraw indexes each of them by column.
     */
    public static int maxNums;
    private String type;
    /**
     * Static, so a selection is shared by every chart; onTouchEvent replaces its contents with the
     * single tapped column.
     */
    public static List<Integer> selectIndexRoles = new ArrayList<>();

    public MyChartView(Context context) {
        this(context, null);
    }

    public MyChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the four colour attributes; any other indexed attribute only calls bringToFront. A
        // colour that is not given stays 0, which is fully transparent.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MyChartView, defStyleAttr, 0);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            // 按 MyChartView 样式属性的下标读取颜色
            switch (typedArray.getIndex(i)) {
                case R.styleable.MyChartView_mcv_bottomColor:
                    lefrColorBottom = typedArray.getColor(typedArray.getIndex(i), Color.BLACK);
                    break;
                case R.styleable.MyChartView_mcv_topColor:
                    leftColor = typedArray.getColor(typedArray.getIndex(i), Color.BLACK);
                    break;
                case R.styleable.MyChartView_mcv_selectColor:
                    selectLeftColor = typedArray.getColor(typedArray.getIndex(i), Color.BLACK);
                    break;
                case R.styleable.MyChartView_mcv_lineColor:
                    lineColor = typedArray.getColor(typedArray.getIndex(i), Color.BLACK);
                    break;
                default:
                    this.bringToFront();
            }
        }
        typedArray.recycle();//把TypedArray交给回收，因为配置了属性后，就不需要了，方便后续重新使用
        init();
    }

    /**
     * Before layout getWidth() is 0, so every cursor here becomes 0; onLayout and onDraw recompute
     * them from the real width.
     */
    public void setList(List<Float> list, String type) {
        this.list = list;
        this.type = type;
        // Bar width is width/25, here as in onLayout and onWindowVisibilityChanged.
        mSize = getWidth() / 25;
        mStartWidth = getWidth() / (getMaxNums() + 1);
        mChartWidth = getWidth() / (getMaxNums() + 1) - mSize / 2;
        lineStart = getWidth() / (getMaxNums() + 1);
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width;
        int height;

        // An exact spec keeps its size, while AT_MOST or UNSPECIFIED takes half of the offered
        // size, so wrap_content in an 800 px parent measures 400 px.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = widthSize * 1 / 2;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = heightSize * 1 / 2;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();
        mStartWidth = getWidth() / (getMaxNums() + 1);
        lineStart = getWidth() / (getMaxNums() + 1);
        mSize = mWidth / 25;
        mChartWidth = getWidth() / (getMaxNums() + 1) - mSize / 2;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        mBound = new Rect();
        mChartPaint = new Paint();
        mChartPaint.setAntiAlias(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            mSize = getWidth() / 25;
            mStartWidth = getWidth() / (getMaxNums() + 1);
            mChartWidth = getWidth() / (getMaxNums() + 1) - mSize / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(lineColor);
        linePaint.setColor(lineColor);
        // Cursors for this pass. mStartWidth and mChartWidth move one slot per bar during drawing,
        // so each pass starts them again at the first slot.
        mStartWidth = getWidth() / (getMaxNums() + 1);
        mChartWidth = getWidth() / (getMaxNums() + 1) - mSize / 2;
        // The static arrays are read again on each pass, so changing them and invalidating is
        // enough to relabel the chart.
        xName = getxName();
        yTitle = getyTitle();
        //文字的显示
        for (int i = 0; i < getMaxNums(); i++) {
            // With width 1000 and maxNums 4, slots are 200 px, so labels sit around x 200, 400,
            // 600 and 800, each shifted left by half its width, about 80 px above the bottom.
            mPaint.setTextSize(ScreenUtils.sp2px(UIUtils.getContext(), 11));
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Only the text bounds are measured for the labels.
            mPaint.getTextBounds(xName[i], 0, xName[i].length(), mBound);//计算出文字的长和宽
            KLog.e(xName[i] + mStartWidth + "**起点" + getMaxNums() + "终点**" + (mStartWidth - mBound.width() * 1 / 2) + "***" + i + "位置————" + (mHeight - 40 + mBound.height() * 1 / 2));
            canvas.drawText(xName[i], mStartWidth - mBound.width() * 1 / 2, mHeight - 80 + mBound.height() * 1 / 2, mPaint);
            mStartWidth += getWidth() / (getMaxNums() + 1);
        }
        linePaint.setStrokeWidth(2);
        // mBound still holds the last label's bounds and mStartWidth now sits one slot past the
        // last label. The line therefore runs from 60 px left of the first slot mark to about
        // width minus half a label minus 60, at 120 px above the bottom plus half a label height.
        canvas.drawLine(lineStart - 60, mHeight - 120 + mBound.height() * 1 / 2, mStartWidth - mBound.width() * 1 / 2 - 60, mHeight - 120 + mBound.height() * 1 / 2, linePaint);
        // With mHeight 620 and maxHeight 100 the scale is 500 / 100 = 5 px per unit, so a value of
        // 60 makes a bar from y 500 up to y 200.
        for (int i = 0; i < getMaxNums(); i++) {
            // The height above the base line over the maximum, so the tallest bar reaches the top.
            // The fallback steps below pick a scale by maxHeight only when that height is 0.
            float heightAver = (float) (mHeight - 120) / getMaxHeight();        //图标最高Y坐标/最大值，计算出每个多长高度圆角
            if (heightAver == 0) {
                KLog.e(heightAver + "數據最高值" + getMaxHeight());
                if (getMaxHeight() > 2000) {
                    heightAver = 0.1f;
                } else if (getMaxHeight() > 1500) {
                    heightAver = 0.3f;
                } else if (getMaxHeight() > 1200) {
                    heightAver = 0.6f;
                } else if (getMaxHeight() > 1000) {
                    heightAver = 0.7f;
                } else if (getMaxHeight() > 500) {
                    heightAver = 0.8f;
                } else {
                    heightAver = 1;
                }
            }
            KLog.w(list.size() + "+++最大值**" + mHeight + "高度均分" + heightAver);
            mChartPaint.setStyle(Paint.Style.FILL);
            // An empty list draws only labels and the base line; a non-empty one needs at least
            // maxNums values because list.get(i) is called for each column.
            if (list.size() > 0) {
                // A set shader takes the place of the paint colour, so the selected branch clears
                // it. The gradient in the other branch runs from the bottom colour at the base
                // line to the top colour at the bar's top, so every bar spans the full colour
                // range whatever its height.
                if (selectIndexRoles.contains(i)) {    //选中的柱子使用选中颜色
                    mChartPaint.setShader(null);
                    mChartPaint.setColor(selectLeftColor);
                } else {
                    //绘制渐变
                    LinearGradient linearGradient = new LinearGradient(mChartWidth, mHeight - 120, mChartWidth, mHeight - 120 - list.get(i) * heightAver, lefrColorBottom, leftColor, Shader.TileMode.MIRROR);
                    mChartPaint.setShader(linearGradient);      //设置值后一定要同步进行切换，否则下次进入设置颜色的时候就以最后一次选中的颜色进行设置了
                }
                KLog.a(yTitle[i] + "x轴输出的数据i" + i);
                // Column 0 draws only its yTitle text at the value height, with no bar and no M
                // suffix.
                if (i == 0) {
                    mPaint.setTextSize(ScreenUtils.sp2px(UIUtils.getContext(), 11));
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    mPaint.getTextBounds(yTitle[i], 0, yTitle[i].length(), mBound);
                    canvas.drawText(yTitle[i], mChartWidth, mHeight - 120 - list.get(i) * heightAver, mPaint);
                    mChartWidth += getWidth() / (getMaxNums() + 1);
                } else {
                    KLog.d("有的数据的内容**" + yTitle[i]);
                    // A title of exactly "0" gets no label; any other is suffixed with M and drawn
                    // heightAver + 20 px right of the bar's left edge, 10 px above its top.
                    if (!yTitle[i].equals("0")) {
                        mPaint.setTextSize(ScreenUtils.sp2px(UIUtils.getContext(), 11));
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(yTitle[i] + "M", mChartWidth + heightAver + 20, mHeight - 120 - list.get(i) * heightAver - 10, mPaint);
                    }
                    // The bar is mSize wide from the cursor and rises value × scale from the base
                    // line, with 20 px corner radii.
                    RectF mRectF = new RectF();
                    mRectF.left = mChartWidth;
                    mRectF.right = mChartWidth + mSize;
                    mRectF.bottom = mHeight - 120;
                    mRectF.top = mHeight - 120 - list.get(i) * heightAver;
                    canvas.drawRoundRect(mRectF, 20f, 20f, mChartPaint);
                    mChartWidth += getWidth() / (getMaxNums() + 1);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled; returning true for every event keeps the rest of the
        // gesture coming to this view.
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        // Columns are slot-wide strips from the top down to 160 px above the bottom. With width
        // 1000 and maxNums 4, a tap at x 450 falls in [400, 600) and selects column 2.
        int w = mWidth / (getMaxNums() + 1);
        int h = mHeight - 160;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int left = 0;
            for (int i = 0; i < getMaxNums(); i++) {
                Rect rect = new Rect(left, 0, w, h);
                left += mWidth / (getMaxNums() + 1);
                w += mWidth / (getMaxNums() + 1);
                // Column 0 can never be selected.
                if (i != 0) {
                    if (rect.contains(touchX, touchY)) {            //记住点击的位置，刷新时重新画选中的
                        // Without a listener a tap changes nothing. With one, the listener is told
                        // first, then the shared selection is replaced and the view redrawn from
                        // the first slot.
                        if (listener != null) {
                            listener.getNumber(i, touchX, touchY);
                            number = i;
                            selectIndex = i;
                            selectIndexRoles.clear();
                            selectIndexRoles.add(selectIndex);
                            mStartWidth = getWidth() / (getMaxNums() + 1);
                            mChartWidth = getWidth() / (getMaxNums() + 1) - mSize / 2;
                            invalidate();
                        }
                    }
                }
            }
        }
        return true;
    }

    private  int selectIndex = -1;

    public void setListener(getNumberListener listener) {
        this.listener = listener;
    }

    public static int getMaxHeight() {
        return maxHeight;
    }

    public static int getMaxNums() {
        return maxNums;
    }

    public static String[] getxName() {
        return xName;
    }

    public static String[] getyTitle() {
        return yTitle;
    }

    public static List<Integer> getSelectIndexRoles() {
        return selectIndexRoles;
    }

    public interface getNumberListener {
        void getNumber(int i, int x, int y);
    }

    /**
     * The empty listener matters: onTouchEvent selects columns only while a listener is set.
     */
    public static void initChart(MyChartView chartView, List<Float> list, String type){
        chartView.setList(list,type);
        chartView.setListener(new MyChartView.getNumberListener() {
            @Override
            public void getNumber(int i, int x, int y) {
            }
        });
    }
}
