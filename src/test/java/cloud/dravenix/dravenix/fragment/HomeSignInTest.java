/*
 * Drives the home screen through the App harness to check three things: the sign-in a first launch
 * makes, that a second launch reuses the cached account, and how the left account line follows the
 * rate the shadowed driver reports. Each test reads labels from the activity's decor view through
 * info. The one shared static rate field is put back after every test.
 */
package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.Host;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The visitor's automatic sign-in, the account kept over a restart; the account line around the VIP threshold. */
@RunWith(RobolectricTestRunner.class)
public class HomeSignInTest {
    private final App app = new App();
    private MainActivity home;

    @After
    public void serverDefaults() {
        // freeKbps is static and outlives a test in the same process, so the threshold test's last
        // value must be undone here or the next test would start with that rate.
        ShadowSpeedDriver.freeKbps = 1024;
    }

    private String info(int id) {
        return App.text(home.getWindow().getDecorView(), id);
    }

    @Test
    public void visitorIsSignedIn() throws Exception {
        home = app.home();
        assertEquals("visitor", CacheUtil.getStringData("loginStatus", ""));
        // The cached user id has to match the id the driver reports, so the two stores agree right
        // after sign-in.
        assertEquals(SpeedDriver.getUserInfoString("userid"), CacheUtil.getStringData("userId", ""));
        assertTrue(SpeedDriver.getUserInfoString("username").startsWith("device:"));
        assertEquals("Free Line\nLine: Auto Select", info(R.id.tv_left_info));
        assertEquals("Today: 0.0MB", info(R.id.tv_right_info2));

    }

    @Test
    public void restartKeepsTheAccount() throws Exception {
        home = app.home();
        String userid = CacheUtil.getStringData("userId", "");
        app.tapDialog(R.id.info_ok);
        // A second App launches the app again over the cache the first launch filled, so the same
        // account is expected and no dialog should open.
        App restarted = new App();
        home = (MainActivity) restarted.launch();
        assertSame(MainActivity.mainActivity, home);
        assertNull(Host.dialog());
        assertEquals(userid, SpeedDriver.getUserInfoString("userid"));
        assertEquals("visitor", CacheUtil.getStringData("loginStatus", ""));
        assertEquals("Free Line\nLine: Auto Select", info(R.id.tv_left_info));
    }

    @Test
    public void accountLineFollowsTheRateAroundTheVipThreshold() throws Exception {
        home = app.home();
        // Each value sits on one side of a boundary: 5120 is 5×1024 and 40960 is 40×1024, so 5119
        // and 40959 are one kbps below them.
        long[] kbps = {5119, 5120, 40959, 40960};
        String[] shown = {"Free Line", "Golden VIP: 5Mbps", "Golden VIP: 40Mbps", "Diamond VIP: Unlimited"};
        for (int i = 0; i < kbps.length; i++) {
            ShadowSpeedDriver.freeKbps = kbps[i];
            // One second of settled time lets the home screen pick up the new rate before its
            // label is read.
            app.settle(Duration.ofSeconds(1));
            assertEquals(shown[i] + "\nLine: Auto Select", info(R.id.tv_left_info));
        }
        assertEquals(View.GONE, home.findViewById(R.id.tv_right_info1).getVisibility());
    }
}
