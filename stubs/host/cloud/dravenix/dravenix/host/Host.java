package cloud.dravenix.dravenix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.fragment.HomeFragment;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a phone under Robolectric: the launcher starts the manifest's MAIN/LAUNCHER
 * activity, and every activity or service the app then starts is created, as Android would.
 * Robolectric only records those starts.
 */
public class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> activities = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    /** Intents for the system or another app (VPN consent, a browser): the host only records them. */
    public final List<Intent> outside = new ArrayList<>();
    /** Each screen's controller, and the screens a newer one covers: they resume when on top again. */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    private final Set<Activity> paused = new HashSet<>();

    /**
     * A new phone for each test. Robolectric keeps the app's statics from one test to the next,
     * where a phone would start a new process: those a new start would wrongly reuse are reset.
     */
    public Host() {
        newProcess();
    }

    /** Clears the statics a new process would not have; restart() then starts the driver again. */
    public static void newProcess() {
        try {
            reset(SpeedUtil.class, "speedDriverStarted", false);
            reset(CacheUtil.class, "mSharedPreferences", null);
            reset(DraveNixService.class, "dravenixService", null);
            reset(DraveNixService.class, "startVpnService_onComplete", null);
            reset(DraveNixService.class, "accelApps", null);
            reset(DraveNixService.class, "accelWanzherongyao", false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        MainActivity.mainActivity = null;
        HomeFragment.homeFragment = null;
    }

    /**
     * A new app process on this test's files folder: the driver starts again there (the engine
     * stand-in reads back what it saved) and the app's settings are opened again.
     */
    public static void restart(Application app) {
        newProcess();
        SpeedUtil.checkSpeedDriver(app);
    }

    private static void reset(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the launcher activity and runs the app until nothing more starts. */
    public Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        return settle(Duration.ofSeconds(2));
    }

    /** Runs the main looper for the given time, then creates what the app started meanwhile. */
    public Activity settle(Duration time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        ShadowApplication shadowApp = shadowOf(app);
        boolean started = true;
        while (started) {
            shadowOf(Looper.getMainLooper()).idle();
            started = false;
            Intent next = shadowApp.getNextStartedActivity();
            if (next != null) {
                start(next);
                started = true;
            }
            Intent service = shadowApp.getNextStartedService();
            if (service != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(cls, service).create().startCommand(0, services.size() + 1).get());
                started = true;
            }
            Activity top = top();
            if (top != null && paused.remove(top)) {
                controllers.get(top).resume();
                started = true;
            }
        }
        return top();
    }

    private void start(Intent intent) throws Exception {
        // An intent without a component is only recorded here; Android would resolve it to a
        // matching activity of the system or another app, or throw ActivityNotFoundException when
        // none matches.
        if (intent.getComponent() == null) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity below = top();
        if (below != null && paused.add(below)) {
            controllers.get(below).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        activities.add(controller.get());
    }

    /** The screen on top: the newest activity that has not finished. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** The dialog showing over the screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks a view and lets the app run what the click started. */
    public Activity click(View view) throws Exception {
        view.performClick();
        return settle(Duration.ofMillis(100));
    }

    /** The texts a person sees under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
