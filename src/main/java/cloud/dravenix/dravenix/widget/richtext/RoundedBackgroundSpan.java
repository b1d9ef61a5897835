/*
 * Replacement span that draws its text over an optional rounded rectangle, in an optional own
 * colour; getSize reports the bare text width, while draw pads the rectangle by the radius.
 */
package cloud.dravenix.dravenix.widget.richtext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * 背景圆角
 */

public class RoundedBackgroundSpan extends ReplacementSpan {
    private int backgroundColor;
    private int textColor;
    private int radius = 0;

    public RoundedBackgroundSpan(int _backgroundColor, int _radius) {
        super();
        backgroundColor = _backgroundColor;
        this.radius = _radius;
    }

    public RoundedBackgroundSpan(int _textColor, int _backgroundColor, int _radius) {
        super();
        backgroundColor = _backgroundColor;
        textColor = _textColor;
        this.radius = _radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Font metrics stay untouched, so line height is unchanged; the drawn rectangle reaches
        // past this width by the radius padding.
        return (int) paint.measureText(text.subSequence(start, end).toString());
    }
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        boolean isFirst = x == 0;//第一段
        // The colour is saved before the background overwrites it, so a zero textColor can fall
        // back to it.
        int color = paint.getColor();
        if (backgroundColor != 0) {
            // One dp in pixels, rounded: density 3 gives (int) 3.5 = 3; the rect top moves down by
            // two of these and the bottom moves up by one.
            int offset = (int) (1 * ((TextPaint) paint).density + 0.5f);
            float width = paint.measureText(text.subSequence(start, end).toString());
            // A span at x 0 starts its rect at x and widens right by 2 * radius; anywhere else it
            // reaches radius past each side.
            RectF rect = new RectF((int) (isFirst ? x : x - radius), (int) (bottom - paint.getFontSpacing() - paint.descent()) + offset * 2,
                    (int) (x + width + (isFirst ? radius * 2 : radius)), bottom - offset);
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // The span replaces the text, so the text is always drawn; a zero textColor keeps the
        // paint's own colour.
        float textX = isFirst ? radius + x : x;
        float baselineY = backgroundColor == 0 ? bottom - paint.descent() : bottom - paint.getFontMetricsInt().bottom;
        paint.setColor(textColor == 0 ? color : textColor);
        canvas.drawText(text, start, end, textX, baselineY, paint);
    }
}
