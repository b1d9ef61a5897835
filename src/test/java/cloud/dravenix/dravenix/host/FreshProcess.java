package cloud.dravenix.dravenix.host;

import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.fragment.HomeFragment;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests in one JVM share the app's static state; on a phone each launch is a new process. This
 * rule clears, before and after a test, what a new process would not have: the cached preferences
 * handle, the started-driver flag, the live screen handles and the event bus with its subscribers.
 */
public class FreshProcess extends ExternalResource {
    @Override
    protected void before() {
        reset();
    }

    @Override
    protected void after() {
        reset();
    }

    private static void reset() {
        ReflectionHelpers.setStaticField(CacheUtil.class, "mSharedPreferences", null);
        ReflectionHelpers.setStaticField(SpeedUtil.class, "speedDriverStarted", false);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        MainActivity.mainActivity = null;
        BaseComActivity.comActivity = null;
        HomeFragment.homeFragment = null;
    }
}
