package cloud.dravenix.dravenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.Host;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in, phone login and payment through the app's server calls, against the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInterfaceTest {
    /**
     * The Robolectric application; restart() starts the driver again on its files folder, where
     * the engine and server files of this test are kept.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What a listener was told: null until it is called. */
    static class Result extends SpeedUtil.OnCompleteListener {
        /**
         * Boxed so that null, meaning "not called yet", differs from false; comparing with
         * Boolean.TRUE or Boolean.FALSE also fails while it is still null.
         */
        Boolean success;

        @Override
        public void onComplete(boolean success) {
            this.success = success;
        }
    }

    /**
     * Runs everything posted to the main looper so far, which is where each server reply reaches
     * its listener.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home tab signs a first start in as a visitor. */
    @Before
    public void firstStartAsVisitor() throws Exception {
        // Resets the process statics and starts the driver again, which reloads the engine and
        // server files saved so far; a second call within a test therefore acts as an app restart.
        Host.restart(app);
        // setup() takes the activity through create, start and resume; the sign-in reply it causes
        // arrives only at the idle() below.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    @Test
    public void visitorKeepsTheAccountAcrossARestart() throws Exception {
        // Read before the restart, so the same id must come back after it.
        String userid = CacheUtil.getStringData("userId", "");
        assertEquals("visitor", CacheUtil.getStringData("loginStatus", ""));
        assertEquals("device:" + DeviceIdUtil.getDeviceId(app), SpeedDriver.getUserInfoString("username"));
        assertEquals(userid, SpeedDriver.getUserInfoString("userid"));

        // Calling the @Before method again restarts the app on the same files, so the saved
        // account must survive it.
        firstStartAsVisitor();
        assertEquals(userid, SpeedDriver.getUserInfoString("userid"));
        Result result = new Result();
        // useridStartup succeeds only while the server still ties this user to this device id,
        // which the restart kept the same.
        ServiceInterface.useridStartup(userid, result);
        idle();
        assertEquals(Boolean.TRUE, result.success);
        assertEquals(userid, CacheUtil.getStringData("userId", ""));
    }

    @Test
    public void phoneLoginNeedsTheTextedCode() throws Exception {
        String phone = "phone:+8613800138000";
        ServiceInterface.sendVerifyCode(Collections.singletonMap("username", phone));
        idle();
        String code = App.sms(phone);
        assertNotNull(code);
        // Replacing only the first digit (9 becomes 0, any other becomes 9) gives a six-digit code
        // that differs from the real one, e.g. 123456 gives 923456 and 912345 gives 012345.
        String wrong = (code.charAt(0) == '9' ? "0" : "9") + code.substring(1);

        Result refused = new Result();
        ServiceInterface.usernameStartup(phone, wrong, refused);
        idle();
        assertEquals(Boolean.FALSE, refused.success);
        assertEquals("invalid-code", refused.getResult("reason"));
        // A refused code must leave the visitor session in place.
        assertEquals("visitor", CacheUtil.getStringData("loginStatus", ""));

        Result accepted = new Result();
        // The failed try does not use up the code, so the real one still works while it is valid.
        ServiceInterface.usernameStartup(phone, code, accepted);
        idle();
        assertEquals(Boolean.TRUE, accepted.success);
        assertEquals(phone, SpeedDriver.getUserInfoString("username"));
        assertEquals("login", CacheUtil.getStringData("loginStatus", ""));
    }

    @Test
    public void anOrderIsPaidOnlyWhenItsChannelPays() throws Exception {
        String userid = SpeedDriver.getUserInfoString("userid");
        Result start = new Result();
        // The days, amount and currency must match a price entry: member1 month is 30 + 0 days at
        // 1800 cents in CNY, and alipay requires CNY; any mismatch gives price-error.
        ServiceInterface.payOrderStart(userid, "member1", "month", 30, "alipay", "CNY", 1800, null, "Golden VIP", start);
        idle();
        assertEquals(Boolean.TRUE, start.success);
        String orderid = start.getResult("orderid");
        assertFalse(orderid.isEmpty());

        Result query = new Result();
        ServiceInterface.payQuery(orderid, "alipay", query);
        idle();
        // An alipay order has no proof the app can hand in (params is null here), so both calls
        // fail with order-not-paid until the channel reports payment.
        assertEquals(Boolean.FALSE, query.success);
        Result complete = new Result();
        ServiceInterface.payOrderComplete(userid, orderid, null, complete);
        idle();
        assertEquals(Boolean.FALSE, complete.success);
        // Nothing was granted: no membership and still the free rate, below 5 * 1024 kbps.
        assertEquals("", SpeedDriver.getUserInfoString("memberid"));
        assertTrue(SpeedDriver.getUserInfoLong("limitkbps") < 5 * 1024);

        // The channel tells the server the order was paid.
        assertTrue(ShadowSpeedDriver.payNotify(orderid, 1800));
        // payNotify checks the channel and the amount of 1800 and grants member1 for 30 * 24
        // hours.
        query = new Result();
        ServiceInterface.payQuery(orderid, "alipay", query);
        idle();
        assertEquals(Boolean.TRUE, query.success);
        assertEquals("1800", query.getResult("payvalue"));
        assertEquals("member1", SpeedDriver.getUserInfoString("memberid"));
        // The remaining days round up, so a fresh 30-day membership reads 30; member1's rate
        // passes the 5 * 1024 kbps bound.
        assertNotEquals(0, SpeedDriver.getUserInfoLong("memberRemainDays"));
        assertTrue(SpeedDriver.getUserInfoLong("limitkbps") >= 5 * 1024);
    }
}
