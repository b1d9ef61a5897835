package cloud.dravenix.dravenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * A stable id of this device: the Android id, or else a random id made once and kept in the
 * app's preferences.
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The Android id can be null or empty, and then the stored fallback is used.
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences("deviceid", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            // 32 hex characters, kept in preferences so later calls return the same id.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("id", id).apply();
        }
        return id;
    }
}
