/*
 * Draws a speed-gauge arc: a grey 270° track, with a blue arc over the same path whose sweep
 * follows the progress. setProgress stores the value and requests a redraw. onDraw fits the arc
 * into the largest square that is centred inside the padding.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cloud.dravenix.dravenix.widget.richtext.Utils;

/**
 * <p>测速仪表盘：270度的圆弧，按进度(0~100)点亮</p>
 */
public class ArcProgressbar extends View {
    /**
     * Angles run clockwise from three o'clock, so 135° starts at the lower left and the 270° sweep
     * ends at the lower right, leaving the gap at the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public ArcProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = Utils.dp2px(context, 10);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFE3E8EF);
        // Copies the style, round cap and stroke width from the track, so only the colour differs;
        // the copy must come after the track paint is fully set up.
        progressPaint.set(trackPaint);
        progressPaint.setColor(0xFF1E88E5);
    }

    /** Percent of the test done, 0 to 100. */
    public void setProgress(int percent) {
        progress = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Insets by half the stroke so the thick line stays inside the square, e.g. a 200 px
        // square with a 30 px stroke gives an oval from 15 to 185.
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        if (progress > 0) {
            // The sweep is proportional to progress, e.g. 50 gives 270 × 50 / 100 = 135°; progress
            // 0 draws only the track.
            canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / 100f, false, progressPaint);
        }
    }
}
