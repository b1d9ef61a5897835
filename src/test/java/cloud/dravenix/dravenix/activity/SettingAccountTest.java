/*
 * Walks the settings screen as a visitor. Its help row offers and opens account binding, and its
 * about screen shows the version and opens the two legal texts. The binding screen's policy links
 * also lead to the privacy text. A third test starts the VPN, logs out from settings, then checks
 * the service, the cached user id, the logout flag and the back key. Each route starts through
 * settings(): boot home, accept the welcome dialog, tap My, then tap Settings.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

/** Settings opens binding, the about and legal texts, and logs out. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountTest {
    private final App app = new App();

    private Activity settings() throws Exception {
        app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.menu_my);
        return app.tap(R.id.my_setting);
    }

    @Test
    public void visitorBindsFromSettings() throws Exception {
        Activity settings = settings();
        assertTrue(App.texts(settings.findViewById(R.id.set_help)).contains("Bind account"));
        Activity bind = app.tap(R.id.set_help);
        assertTrue(bind instanceof BindActivity);
        assertEquals("Binding Account", App.text(bind, R.id.tv_title));
    }

    @Test
    public void aboutShowsVersionAndLegalTextsAlsoFromThePolicyLinks() throws Exception {
        settings();
        Activity about = app.tap(R.id.set_about);
        assertEquals("Version 1.0", App.text(about, R.id.version_tv));
        Activity text = app.tap(R.id.cy_pro);
        assertTrue(App.texts(text.getWindow().getDecorView()).contains("User Agreement"));
        Spanned body = (Spanned) ((TextView) text.findViewById(R.id.tv_ps_text)).getText();
        // The bold span is looked up at the first character of the agreement1 string, so that
        // string must appear word for word in the body text.
        int at = body.toString().indexOf(text.getString(R.string.agreement1));
        StyleSpan[] bold = body.getSpans(at, at + 1, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        text.finish();
        text = app.tap(R.id.cy_pra);
        assertTrue(App.texts(text.getWindow().getDecorView()).contains("Privacy Policy"));
        text.finish();
        about.finish();

        Activity bind = app.tap(R.id.set_help);
        TextView policy = bind.findViewById(R.id.tv_policy);
        ClickableSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class);
        // links[1] is the second clickable span in the policy text, and the test expects it to
        // open the privacy policy. Reordering the spans in that text changes which page opens.
        links[1].onClick(policy);
        // The link starts its screen from a plain span click, so the top activity is taken from
        // the settle rather than from a tap.
        text = app.settle(java.time.Duration.ofMillis(100));
        assertTrue(App.texts(text.getWindow().getDecorView()).contains("Privacy Policy"));
    }

    @Test
    public void logoutStopsTheVpnAndLeavesOnlyTheLoginScreen() throws Exception {
        // With a null prepare result, Robolectric's VpnService.prepare reports that consent is
        // already given, so starting the VPN shows no system consent screen.
        ShadowVpnService.setPrepareResult(null);
        app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.iv_start);
        app.tapDialog(R.id.info_no);
        assertTrue(DraveNixService.isVpnStarted());
        app.tap(R.id.menu_my);
        Activity settings = app.tap(R.id.my_setting);

        Activity login = app.tap(R.id.tv_logout);
        assertTrue(login instanceof LoginActivity);
        assertTrue(settings.isFinishing());
        assertFalse(DraveNixService.isVpnStarted());
        // The default "x" differs from the expected empty string, so this passes only if logout
        // stored an empty id rather than removing the key.
        assertEquals("", CacheUtil.getStringData("userId", "x"));
        assertTrue(CacheUtil.getBooleanData("islogout", false));
        // A back key press leaves the login screen open, so the user cannot back out of it into
        // the app.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(login.isFinishing());
    }
}
