/*
 * Exercises the home tab's speed test in four cases: a trial VIP line measured end to end, a line
 * marked down that ends in a network error, the refusal on the free line, and the offer of an
 * outside test when the measured rate is low. The helpers chain together: trial opens home, clears
 * the welcome, starts the trial, answers the VPN consent through consent, and declines the speed
 * test it offers. result then polls the open dialog until a verdict appears. serverDefaults puts
 * back the static shadow fields the tests change.
 */
package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.Host;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speed test over the VIP line, its free-line limits, and the third-party test. */
@RunWith(RobolectricTestRunner.class)
public class HomeSpeedTest {
    private final App app = new App();
    private MainActivity home;

    @After
    public void serverDefaults() {
        // 10240 is 10×1024 kbps and 30*60 is half an hour in seconds; linesDown is cleared so a
        // line marked down in one test is up again in the next.
        ShadowSpeedDriver.trialKbps = 10240;
        ShadowSpeedDriver.trialSecs = 30 * 60;
        ShadowSpeedDriver.linesDown.clear();
    }

    private void consent() throws Exception {
        // The consent screen was started for a result; sending RESULT_OK back plays the user
        // accepting the system VPN dialog.
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        app.settle(Duration.ofMillis(100));
    }

    /** Home, then the VIP trial, which starts the VPN; the offered speed test is declined. */
    private void trial() throws Exception {
        home = app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.ll_trial_vip);
        consent();
        app.tapDialog(R.id.info_no);
    }

    /** Runs the app until the test in the dialog gives its verdict or fails; returns the dialog. */
    private View result() throws Exception {
        // The loop stops in one of three cases: a second result line appears, the first line
        // reports the broken net, or 50 rounds of a 100 ms sleep plus settle run out. That is
        // about five seconds of wall time.
        View dialog = Host.dialog().getWindow().getDecorView();
        for (int i = 0; i < 50 && App.text(dialog, R.id.speed_result2).isEmpty()
                && !App.text(dialog, R.id.speed_result1).startsWith("Net is broken"); i++) {
            Thread.sleep(100);
            app.settle(Duration.ofMillis(100));
        }
        return dialog;
    }

    private static float mbps(View dialog) {
        // The label reads as a number followed by " Mbps"; stripping the unit leaves a float that
        // parses.
        return Float.parseFloat(App.text(dialog, R.id.speed_mbps).replace(" Mbps", ""));
    }

    @Test
    public void vipLineMeasuresTheTransfer() throws Exception {
        trial();
        app.tap(R.id.ll_test_speed);
        View dialog = result();
        assertTrue(App.text(dialog, R.id.speed_delay).matches("\\d+ ms"));
        assertEquals("Public IP: 127.0.0.2", App.text(dialog, R.id.speed_result1));
        // 10240 kbps × 1024 bits is 10,485,760 bit/s, about 10.49 decimal Mbps; the 1.5 delta
        // allows for spread in the measured transfer.
        assertEquals(10.49f, mbps(dialog), 1.5f);
        assertEquals("It would be better if the local network bandwidth be larger.", App.text(dialog, R.id.speed_result2));
        assertEquals(View.GONE, dialog.findViewById(R.id.speed_3rd_test).getVisibility());
    }

    @Test
    public void vipWithTheVpnOffStartsItFirstAndANetworkErrorIsShown() throws Exception {
        // The line is marked down before trial so the whole flow, including the test started
        // later, runs against it.
        ShadowSpeedDriver.linesDown.add("127.0.0.2");
        trial();
        // Tapping power stops the VPN the trial started, so the speed test has to ask to start it
        // again.
        app.tap(R.id.iv_start);
        app.tap(R.id.ll_test_speed);
        assertEquals("Start VPN", App.text(Host.dialog().getWindow().getDecorView(), R.id.info_title));
        app.tapDialog(R.id.info_yes);
        consent();
        assertEquals("Net is broken. Please try another line.", App.text(result(), R.id.speed_result1));
    }

    @Test
    public void freeLineIsRefusedTheTest() throws Exception {
        // A one-second trial lets the test wait it out with the short real sleep further down.
        ShadowSpeedDriver.trialSecs = 1;
        home = app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.ll_test_speed);
        assertEquals("Trial VIP Line", App.text(Host.dialog().getWindow().getDecorView(), R.id.info_title));
        app.tapDialog(R.id.info_no);
        String refused = "Free lines is unstable and can't test the speed.";
        assertEquals(refused, App.text(Host.dialog().getWindow().getDecorView(), R.id.info_body));
        Host.dialog().cancel();

        app.tap(R.id.ll_trial_vip);
        consent();
        app.tapDialog(R.id.info_no);
        // The sleep passes the one-second trial so the line is back to free before the second tap.
        Thread.sleep(1100);
        app.tap(R.id.ll_test_speed);
        // This time the offer dialog carries a price, checked through info_price being visible.
        assertEquals(View.VISIBLE, Host.dialog().findViewById(R.id.info_price).getVisibility());
        app.tapDialog(R.id.info_no);
        assertEquals(refused, App.text(Host.dialog().getWindow().getDecorView(), R.id.info_body));
    }

    @Test
    public void slowLineOffersTheThirdPartyTest() throws Exception {
        // 6144 kbps is 6144×1024 bit/s, about 6.29 Mbps, below the 8 Mbps the assertion sets.
        ShadowSpeedDriver.trialKbps = 6144;
        trial();
        app.tap(R.id.ll_test_speed);
        View dialog = result();
        assertTrue(mbps(dialog) < 8);
        // Choosing the outside test stops the VPN first; a browser view is opened only after the
        // notice dialog is cancelled.
        app.click(dialog.findViewById(R.id.speed_3rd_test));
        assertFalse(SpeedDriver.isVpnStarted());
        assertTrue(App.text(Host.dialog().getWindow().getDecorView(), R.id.info_body).contains("VPN has been stopped"));
        Host.dialog().cancel();
        app.settle(Duration.ofMillis(100));
        // app.outside records intents aimed outside the app, and the last one is the link opened
        // after the cancel.
        Intent view = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.speedtest.net/", view.getDataString());
    }
}
