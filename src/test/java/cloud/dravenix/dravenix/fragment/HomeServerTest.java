/*
 * Covers how the home screen reacts to server-side state set through ShadowSpeedDriver. It checks
 * a text welcome notice, an image notice downloaded into the cache, and a sign-in elsewhere or a
 * deleted account noticed when the app returns to the foreground. It also checks the VPN's ongoing
 * notification and a revoked VPN. The notice settings are static and shared across tests, so
 * @After restores them after each test. comeBack fakes leaving and returning through Activity's
 * non-public lifecycle methods.
 */
package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.VpnService;
import android.widget.ImageView;

import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.LoginActivity;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Server notices, forced logout, the VPN notification and a VPN revoked from outside. */
@RunWith(RobolectricTestRunner.class)
public class HomeServerTest {
    private final App app = new App();
    private final Application context = RuntimeEnvironment.getApplication();

    /** The stand-in's notice settings go back to their defaults. */
    @After
    public void serverDefaults() {
        // The image test changes these static values, and later tests expect this text notice, so
        // the reset must run after every test.
        ShadowSpeedDriver.welcomeNoticeType = "txt";
        ShadowSpeedDriver.welcomeNotice = "Welcome|Your account is ready.";
    }

    /** The user leaves the app and comes back to it. */
    private void comeBack(Activity a) throws Exception {
        // ReflectionHelpers looks these methods up by the exact parameter types given, so the
        // types must match the Activity class of the SDK the test runs on.
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        app.settle(Duration.ofMillis(100));
    }

    private Notification vpnNotification() {
        // getNotification returns null when nothing is posted under this id, which the revoke test
        // relies on.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10000);
    }

    private MainActivity startVpn() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        MainActivity main = app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.iv_start);
        app.tapDialog(R.id.info_no);
        return main;
    }

    @Test
    public void textNoticeIsShownOnceAndCompleted() throws Exception {
        app.home();
        Dialog notice = App.dialog();
        assertEquals("Welcome", App.text(notice.getWindow().getDecorView(), R.id.info_title));
        assertEquals("Your account is ready.", App.text(notice.getWindow().getDecorView(), R.id.info_body));
        app.tapDialog(R.id.info_ok);
        assertNull(App.dialog());
        // The server's state is read from its JSON file, and spaces are stripped so "done":true
        // matches whatever spacing the writer used.
        String server = new String(Files.readAllBytes(new File(context.getFilesDir(), "speeddriver-server/server.json").toPath()));
        assertTrue(server.replace(" ", "").contains("\"done\":true"));
    }

    @Test
    public void pictureNoticeIsDownloadedThenShown() throws Exception {
        ShadowSpeedDriver.welcomeNoticeType = "img";
        ShadowSpeedDriver.welcomeNotice = "notice.png";
        // The file is placed in the server's files folder under the same name as welcomeNotice;
        // the home screen downloads it from there.
        File onServer = new File(context.getFilesDir(), "speeddriver-server/files/notice.png");
        onServer.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(onServer)) {
            // A blank 30 by 40 PNG is enough, because the test checks only that the file reaches
            // the cache and that the dialog can be dismissed.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.home();
        assertTrue(new File(context.getCacheDir(), "notice.png").isFile());
        Dialog notice = App.dialog();
        // Tapping the dialog's background view is what dismisses the picture notice.
        app.click(notice.findViewById(R.id.act_pup_bg));
        assertFalse(notice.isShowing());
    }

    @Test
    public void signInElsewhereOrADroppedAccountLeadsToLogin() throws Exception {
        MainActivity main = app.home();
        app.tapDialog(R.id.info_ok);
        // The account is marked as signed in on another device, and the home screen notices it
        // when it resumes through comeBack.
        ShadowSpeedDriver.signInElsewhere("100001", "another-device");
        comeBack(main);
        Dialog info = App.dialog();
        assertTrue(App.texts(info.getWindow().getDecorView()).contains("Your account has been logged on another device."));
        // The logout flag is already set while the dialog is still showing, before the user
        // dismisses it.
        assertTrue(CacheUtil.getBooleanData("islogout", false));
        info.cancel();
        Activity login = app.settle(Duration.ofMillis(100));
        assertTrue(login instanceof LoginActivity);

        // Signing in as a visitor must bring back the same account id, since deleteUser removes
        // that id and the next resume must find it gone.
        app.tap(R.id.btn_visitor);
        ShadowSpeedDriver.deleteUser("100001");
        comeBack(main);
        // The server's error code is shown as the toast text exactly as it arrives.
        assertEquals("user-not-exist", App.toast());
        assertTrue(app.settle(Duration.ofMillis(100)) instanceof LoginActivity);
    }

    @Test
    public void vpnNotificationNamesTheLineAndItsTapBringsTheAppBack() throws Exception {
        startVpn();
        Notification n = vpnNotification();
        assertEquals("1", n.getChannelId());
        assertEquals("Connected to Free line", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Accelerate all apps.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the VPN is
        // connected.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        n.contentIntent.send();
        // Reads off whatever toast the tap raised, without checking it, before the started intent
        // is examined.
        App.toast();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void revokedVpnDropsTheNotificationAndThePowerIconOnReturn() throws Exception {
        MainActivity main = startVpn();
        // The running service is reached through its static dravenixService field, then onRevoke
        // is called on it directly, as the system would when VPN permission is taken away.
        VpnService service = ReflectionHelpers.getStaticField(DraveNixService.class, "dravenixService");
        service.onRevoke();
        app.settle(Duration.ofSeconds(1));
        assertFalse(DraveNixService.isVpnStarted());
        assertNull(vpnNotification());
        ImageView power = main.findViewById(R.id.iv_start);
        // Right after the revoke, the power icon still shows power_open; it does not change until
        // the screen returns to the foreground.
        assertEquals(R.mipmap.power_open, shadowOf(power.getDrawable()).getCreatedFromResId());

        comeBack(main);
        assertEquals(R.mipmap.power_close, shadowOf(power.getDrawable()).getCreatedFromResId());
    }
}
