/*
 * Converts dp to whole pixels using the application's display density.
 */
package cloud.dravenix.dravenix.widget.richtext;

import android.content.Context;
import android.content.res.Resources;

public class Utils {
    /**
     * 根据手机的分辨率从dp 的单位转为px
     */
    public static int dp2px(Context context, int dp) {
        Resources resources = context.getApplicationContext().getResources();
        float scale = resources.getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives (int) 28.0 = 28.
        return (int) (dp * scale + 0.5f);
    }
}
