/*
 * Supplies MaskedImage with its mask through createMask. The mask is an opaque black filled oval
 * spanning the view's full width and height, drawn on an otherwise transparent ARGB_8888 bitmap,
 * so a square view gets a circle and a wider view an ellipse.
 */
package cloud.dravenix.dravenix.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * <p>头像圆角<P/>
 */
public class CircularImage extends MaskedImage {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask()   {
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so this
        // must run after the view has been laid out.
        Bitmap mask = Bitmap.createBitmap(getWidth(),
                getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);

        float w = getWidth();
        float h = getHeight();
        // The oval is inscribed in the full bounds; a 100x100 view gives a circle of radius 50
        // centred at (50, 50).
        canvas.drawOval(new RectF(0, 0, w, h), paint);

        return mask;
    }

}
