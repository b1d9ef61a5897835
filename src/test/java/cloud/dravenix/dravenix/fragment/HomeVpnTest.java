/*
 * Checks that the power button on the home tab starts and stops the VPN. tapPower opens home and
 * taps power. consent finds the system consent intent, checks it went out through app.outside, and
 * answers it. startFree then declines the trial, so the free line starts. The tests read the tun
 * device the last builder established, the power icon's resource, and the notification under id
 * 10000. After resets the country and the stop count before the rating prompt, which some tests
 * change.
 */
package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.Host;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;
import cloud.dravenix.dravenix.host.ShadowVpnServiceBuilder;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The power button starts the VPN after the system's consent, and stops it. */
@RunWith(RobolectricTestRunner.class)
public class HomeVpnTest {
    private final App app = new App();
    private MainActivity home;

    @After
    public void serverDefaults() {
        ShadowSpeedDriver.country = "";
        // 3 stops before the rating prompt is the default the tests assume; one test lowers it to
        // 1.
        ShadowSpeedDriver.markAfterStops = 3;
    }

    /** Home with the welcome notice read, then a tap on the power button. */
    private void tapPower() throws Exception {
        home = app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.iv_start);
    }

    /** Answers the system's VPN consent screen that the fragment started. */
    private void consent(int result) throws Exception {
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        // The consent intent must also be among the intents sent outside the app, showing the
        // system dialog really was asked for.
        assertTrue(app.outside.contains(asked));
        shadowOf(home).receiveResult(asked, result, null);
        app.settle(Duration.ofMillis(100));
    }

    private int power() {
        ImageView power = home.findViewById(R.id.iv_start);
        return shadowOf(power.getDrawable()).getCreatedFromResId();
    }

    private NotificationManager notifications() {
        return (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A free user declines the trial: the free-line notice, the tun device, the icon and the notification. */
    private void startFree() throws Exception {
        tapPower();
        consent(Activity.RESULT_OK);
        assertEquals("Trial VIP Line", App.text(Host.dialog().getWindow().getDecorView(), R.id.info_title));
        app.tapDialog(R.id.info_no);
    }

    @Test
    public void consentStartsTheVpn() throws Exception {
        startFree();
        assertEquals("Free lines is congestion, not suitable for transmission of large stream media data.",
                App.text(Host.dialog().getWindow().getDecorView(), R.id.info_body));
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.getLastEstablished();
        // The tun gets one address, one DNS server and a route covering every IPv4 address, so all
        // traffic is sent into the VPN.
        assertEquals(Collections.singletonList("192.168.255.253/32"), tun.getAddresses());
        assertEquals(Collections.singletonList("8.8.8.8"), tun.getDnsServers());
        assertEquals(Collections.singletonList("0.0.0.0/0"), tun.getRoutes());
        assertTrue(SpeedDriver.isVpnStarted());
        assertEquals(R.mipmap.power_open, power());
        // The notification kept under id 10000 names the line in its title.
        assertEquals("Connected to Free line",
                shadowOf(shadowOf(notifications()).getNotification(10000)).getContentTitle());
    }

    @Test
    public void powerStopsTheVpnAndAsksForARating() throws Exception {
        // With the count at 1, the very first stop should already bring the rating dialog.
        ShadowSpeedDriver.markAfterStops = 1;
        startFree();
        Host.dialog().cancel();
        app.tap(R.id.iv_start);
        // Stopping turns the icon off and removes the notification as well.
        assertTrue(!SpeedDriver.isVpnStarted());
        assertEquals(R.mipmap.power_close, power());
        assertNull(shadowOf(notifications()).getNotification(10000));
        assertNotNull(Host.dialog().findViewById(R.id.mark_give));
    }

    @Test
    public void consentRefusedThenStartInChina() throws Exception {
        tapPower();
        // Refusing consent leaves the icon off and is explained by a toast.
        consent(Activity.RESULT_CANCELED);
        assertEquals("VPN authorization must be agreed to continue", App.toast());
        assertEquals(R.mipmap.power_close, power());

        // With this country reported, a notice about the region comes first, and the trial offer
        // appears only once it is cancelled.
        ShadowSpeedDriver.country = "CN";
        app.tap(R.id.iv_start);
        consent(Activity.RESULT_OK);
        assertTrue(App.text(Host.dialog().getWindow().getDecorView(), R.id.info_body).contains("中国"));
        Host.dialog().cancel();
        app.settle(Duration.ofMillis(100));
        assertEquals("Trial VIP Line", App.text(Host.dialog().getWindow().getDecorView(), R.id.info_title));
    }
}
