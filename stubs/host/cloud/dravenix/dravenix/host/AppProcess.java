package cloud.dravenix.dravenix.host;

import android.app.Application;

import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.lang.reflect.Field;

/**
 * The start of a new app process. Robolectric keeps the app's statics from one test to the next,
 * while each test has a new application with its own files folder: a new process starts the
 * driver again on that folder (the engine stand-in then reads what it saved there) and opens the
 * app's settings again.
 */
public final class AppProcess {
    private AppProcess() {
    }

    public static void restart(Application app) throws ReflectiveOperationException {
        Field started = SpeedUtil.class.getDeclaredField("speedDriverStarted");
        started.setAccessible(true);
        started.setBoolean(null, false);
        Field prefs = CacheUtil.class.getDeclaredField("mSharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        SpeedUtil.checkSpeedDriver(app);
    }
}
