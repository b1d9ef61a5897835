/*
 * Checks for installed QQ-family apps by asking PackageManager for each package name in turn.
 */
package cloud.dravenix.dravenix.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CustomerUtil {

    /**
     * True when QQ or TIM is installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returns on the first package found; NameNotFoundException just moves on to the next
        // name, so false comes only when both are missing.
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.tencent.tim"}) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
