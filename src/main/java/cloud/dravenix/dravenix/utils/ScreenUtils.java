package cloud.dravenix.dravenix.utils;

import android.content.Context;

import cloud.dravenix.dravenix.widget.richtext.Utils;

public class ScreenUtils {

    /**
     * dp to px.
     */
    public static int dp2px(Context context, int dp) {
        return Utils.dp2px(context, dp);
    }

    /**
     * sp to px, rounded to the nearest pixel.
     */
    public static int sp2px(Context context, float sp) {
        float scale = context.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds to the nearest pixel: 11 sp at scale 1.5 is 16.5,
        // which gives 17 px.
        return (int) (sp * scale + 0.5f);
    }
}
