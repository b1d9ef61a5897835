package cloud.dravenix.dravenix;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cloud.dravenix.dravenix.utils.CrashHandler;

/**
 * The application: owns the app context and the main-thread handler that driver and network
 * callbacks post through, and installs the crash handler.
 */
public class UtransmitApplication extends Application {
    private static UtransmitApplication instance;
    /**
     * Bound to the main looper when the class loads, so it can be used from any thread, even
     * before onCreate.
     */
    private static final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Installed after instance is set, so crashes from here on are written to files/crash/.
        CrashHandler.init(this);
    }

    public static UtransmitApplication getInstance() {
        return instance;
    }

    public static Handler getMainThreadHandler() {
        return mainThreadHandler;
    }
}
