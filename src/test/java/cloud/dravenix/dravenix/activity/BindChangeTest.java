/*
 * Tests binding a phone, WeChat or QQ to an account, and changing a bound phone after proving its
 * code. Each test starts as a visitor by way of visitorHome. phoneAccount turns that visitor into
 * a PHONE login. The tests then read the cached loginStatus and userId, and the screens, dialogs
 * and toasts that follow.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Binding a phone, WeChat or QQ to the account, and proving ownership first. */
@RunWith(RobolectricTestRunner.class)
public class BindChangeTest {
    private static final String PHONE = "13812345678";
    private final App app = new App();
    /**
     * The last code requested is kept, and later steps may reuse it without asking again.
     */
    private String code;

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Asks for a code to PHONE on the screen on top and reads it where the SMS stand-in wrote it. */
    private void requestCode() throws Exception {
        // Types into whichever screen is on top, so it serves the login and bind screens alike.
        type(app.top(), R.id.et_phone_number, PHONE);
        app.tap(R.id.login_getcode);
        code = App.sms("phone:+86" + PHONE);
    }

    private Activity settings() throws Exception {
        Thread.sleep(1000); // the My tab's fastClick drops a tap within a second (real time) of the last
        app.tap(R.id.menu_my);
        return app.tap(R.id.my_setting);
    }

    /** From a visitor's home: log out and sign in with PHONE, back on the main screen. */
    private void phoneAccount() throws Exception {
        // After this the main screen is on top, logged in with PHONE, and code holds the code
        // used.
        settings();
        app.tap(R.id.tv_logout);
        app.tap(R.id.btn_phone);
        requestCode();
        type(app.top(), R.id.login_phone_code, code);
        app.tap(R.id.ib_login_go);
    }

    private static void resume(Activity a) {
        // Calls the hidden pause and resume steps by reflection so the settings screen refreshes
        // its bound-account label.
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
    }

    private void visitorHome() throws Exception {
        app.home();
        // Dismisses the welcome notice shown at first start.
        app.tapDialog(R.id.info_ok);
    }

    @Test
    public void visitorBindsAPhone() throws Exception {
        visitorHome();
        Activity settings = settings();
        Activity bind = app.tap(R.id.set_help);
        requestCode();
        type(bind, R.id.login_phone_code, code);
        app.tap(R.id.ib_login_go);

        // Binding finishes the bind screen and turns the visitor into user 100001.
        assertTrue(bind.isFinishing());
        assertEquals("login", CacheUtil.getStringData("loginStatus", ""));
        assertEquals("100001", CacheUtil.getStringData("userId", ""));
        resume(settings);
        assertTrue(App.texts(settings.findViewById(R.id.set_help)).contains("Change bound account"));
    }

    @Test
    public void phoneInUseOffersToLogInToItsAccount() throws Exception {
        visitorHome();
        phoneAccount();
        settings();
        app.tap(R.id.tv_logout);
        app.tap(R.id.btn_visitor);
        settings();
        Activity bind = app.tap(R.id.set_help);
        // No new code is requested; the one from phoneAccount is still accepted.
        type(bind, R.id.et_phone_number, PHONE);
        type(bind, R.id.login_phone_code, code);
        app.tap(R.id.ib_login_go);

        assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains("Account exist"));
        App.dialog().findViewById(R.id.info_yes).performClick();
        // Back is ignored while the login runs; a second later the screen finishes as user 100002.
        bind.findViewById(R.id.iv_back_bind).performClick(); // ignored while the login runs
        assertFalse(bind.isFinishing());
        app.settle(Duration.ofSeconds(1));
        assertTrue(bind.isFinishing());
        assertEquals("100002", CacheUtil.getStringData("userId", ""));
        assertEquals("login", CacheUtil.getStringData("loginStatus", ""));
    }

    @Test
    public void weChatAndQqBindingEndInTheirFailures() throws Exception {
        visitorHome();
        settings();
        Activity bind = app.tap(R.id.set_help);
        // The WeChat attempt must not leave the wait indicator showing.
        app.tap(R.id.btn_wechat);
        assertEquals(View.GONE, bind.findViewById(R.id.login_wait).getVisibility());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Even with a package of QQ's name installed, the app answers "QQ is not installed" and
        // the visitor stays unbound.
        shadowOf(bind.getPackageManager()).installPackage(qq);
        app.tap(R.id.btn_qq);
        assertEquals("QQ is not installed", App.toast());
        assertEquals(View.GONE, bind.findViewById(R.id.login_wait).getVisibility());
        assertFalse(bind.isFinishing());
        assertEquals("visitor", CacheUtil.getStringData("loginStatus", ""));
    }

    @Test
    public void changingAPhoneAccountFirstChecksItsCode() throws Exception {
        visitorHome();
        phoneAccount();
        settings();
        Activity change = app.tap(R.id.set_help);
        // The bound phone shows masked, 13812345678 becoming 138****5678.
        assertTrue(App.text(change, R.id.tv_type).endsWith("+86138****5678"));
        // Picks a six-digit code that surely differs from the real one.
        type(change, R.id.login_phone_code, code.equals("000000") ? "111111" : "000000");
        app.tap(R.id.next_step);
        assertEquals("Incorrect PIN code", App.toast());
        assertFalse(change.isFinishing());

        type(change, R.id.login_phone_code, code);
        // The right code closes the change screen and opens the bind screen under its change
        // title.
        Activity bind = app.tap(R.id.next_step);
        assertTrue(change.isFinishing());
        assertEquals("Change Binding Account", App.text(bind, R.id.tv_title));
    }

    @Test
    public void deviceAccountGoesStraightToBinding() throws Exception {
        visitorHome();
        // A device account with the "login" status: a state the stand-in server does not make.
        CacheUtil.cacheStringData("loginStatus", "login");
        settings();
        Activity bind = app.tap(R.id.set_help);
        // With loginStatus "login", the help entry opens BindActivity directly.
        assertTrue(bind instanceof BindActivity);
    }
}
