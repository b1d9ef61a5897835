/*
 * Covers phone login on the login screen, reached by logging a visitor out through Settings and
 * choosing phone mode. The country picker sets the dialing prefix, and the get-code button checks
 * the number before asking the fake server for an SMS code. App.sms is keyed by "phone:" plus the
 * full international number and gives back the code that was sent. A valid code signs the user in,
 * and the My tab then shows the phone number with its middle masked. An empty, invalid, short or
 * wrong entry shows a tip and keeps the screen open.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.widget.countrypicker.Country;

import androidx.fragment.app.FragmentActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** An SMS code for a typed phone number, then login with the phone and the code. */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneTest {
    private final App app = new App();

    /** Home as a visitor, then Settings -> log out: the login screen in phone mode. */
    private Activity phoneLogin() throws Exception {
        app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.menu_my);
        app.tap(R.id.my_setting);
        app.tap(R.id.tv_logout);
        return app.tap(R.id.btn_phone);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void codeGoesToThePickedCountrysNumber() throws Exception {
        Activity login = phoneLogin();
        app.tap(R.id.country_phone_num);
        // The picker is a fragment tagged "country" whose root view is a ListView of Country
        // items.
        ListView list = (ListView) ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("country").getView();
        int us = 0;
        while (!"US".equals(((Country) list.getItemAtPosition(us)).locale)) us++;
        // The click needs only a position and id; no row view is passed.
        list.performItemClick(null, us, us);
        assertEquals("+1", App.text(login, R.id.country_phone_num));

        type(login, R.id.et_phone_number, "02015550123");
        app.tap(R.id.login_getcode);
        assertEquals("Verification code sent", App.toast());
        // The leading 0 is dropped: "02015550123" becomes "2015550123", and the code goes to +1
        // plus that number.
        assertEquals("2015550123", App.text(login, R.id.et_phone_number));
        assertTrue(App.sms("phone:+12015550123") != null);
    }

    @Test
    public void emptyOrInvalidNumberIsRefusedAndAResendWaits() throws Exception {
        Activity login = phoneLogin();
        app.tap(R.id.login_getcode);
        // An empty number shows the input_phone_name tip.
        assertEquals(login.getString(R.string.input_phone_name), App.text(login, R.id.tv_tip));
        type(login, R.id.et_phone_number, "12345");
        app.tap(R.id.login_getcode);
        assertEquals(login.getString(R.string.input_valid_phone_name), App.text(login, R.id.tv_tip));
        // A null toast shows that no code request was sent for the invalid number.
        assertEquals(null, App.toast());

        // With no country picked, the number gets the +86 prefix, as the SMS key in the sign-in
        // test shows.
        type(login, R.id.et_phone_number, "13812345678");
        app.tap(R.id.login_getcode);
        // A second request right after the first is refused with the code_try_again toast.
        app.tap(R.id.login_getcode);
        assertEquals(login.getString(R.string.code_try_again), App.toast());
    }

    @Test
    public void phoneAndCodeSignInAndMyTabShowsThePhone() throws Exception {
        Activity login = phoneLogin();
        type(login, R.id.et_phone_number, "13812345678");
        app.tap(R.id.login_getcode);
        type(login, R.id.login_phone_code, App.sms("phone:+8613812345678"));
        Activity top = app.tap(R.id.ib_login_go);

        assertTrue(login.isFinishing());
        assertEquals("login", CacheUtil.getStringData("loginStatus", ""));
        // Back on the main screen, which Android resumes.
        ReflectionHelpers.callInstanceMethod(Activity.class, top, "performPause");
        // performResume is reached by reflection; the boolean and String arguments match the
        // signature being called.
        ReflectionHelpers.callInstanceMethod(Activity.class, top, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        app.settle(java.time.Duration.ofMillis(100));
        // The phone shows with its prefix and its middle four digits masked.
        assertEquals("+86138****5678", App.text(top, R.id.my_username));
    }

    @Test
    public void wrongOrShortCodeKeepsTheLoginScreen() throws Exception {
        Activity login = phoneLogin();
        type(login, R.id.et_phone_number, "13812345678");
        app.tap(R.id.login_getcode);
        String code = App.sms("phone:+8613812345678");
        // Dropping the first character leaves five digits, which are refused as too short with the
        // input_code tip.
        type(login, R.id.login_phone_code, code.substring(1));
        app.tap(R.id.ib_login_go);
        assertEquals(login.getString(R.string.input_code), App.text(login, R.id.tv_tip));

        // Any six digits other than the real code will do: 000000, unless that is the code, in
        // which case 111111.
        type(login, R.id.login_phone_code, code.equals("000000") ? "111111" : "000000");
        app.tap(R.id.ib_login_go);
        assertEquals(login.getString(R.string.code_error), App.text(login, R.id.tv_tip));
        assertFalse(login.isFinishing());
        // A refused code leaves loginStatus empty.
        assertEquals("", CacheUtil.getStringData("loginStatus", ""));
    }
}
