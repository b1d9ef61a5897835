/*
 * Reads this app's version code and name from its own package entry, and the device brand, model
 * and Android release from Build. Both version getters share one package lookup and return a fixed
 * value when that lookup fails.
 */
package cloud.dravenix.dravenix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App version and device facts sent to the server and to customer service.
 */
public class SystemUtils {

    /**
     * Flags 0 asks only for the basic package entry, which already holds versionCode and
     * versionName.
     */
    private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            return packageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup gives version code 0 here and an empty version name below, so
            // callers always get a value.
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return packageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
