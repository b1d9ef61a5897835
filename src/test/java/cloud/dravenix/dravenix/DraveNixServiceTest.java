/*
 * Boots the app under Robolectric and clicks the home tab's VIP trial. It then creates the VPN
 * service itself from the start intent the click recorded. It checks that the tunnel uses the
 * expected address, DNS server and routes. Finally it stops the VPN from the fragment.
 */
package cloud.dravenix.dravenix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.fragment.HomeFragment;
import cloud.dravenix.dravenix.host.Host;
import cloud.dravenix.dravenix.host.ShadowVpnServiceBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VIP trial from the home tab starts the VPN with the VIP routes. */
@RunWith(RobolectricTestRunner.class)
public class DraveNixServiceTest {
    @Test
    public void vipTrialOpensTheVipTunnel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.restart(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted to the main thread, so the home fragment and its view exist before
        // the click.
        shadowOf(Looper.getMainLooper()).idle();

        HomeFragment.homeFragment.getView().findViewById(R.id.ll_trial_vip).performClick();
        // Robolectric records the service start without running it, so the test builds the service
        // from that intent.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DraveNixService.class, service).create();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(DraveNixService.isVpnStarted());
        assertTrue(SpeedDriver.getTrialRemainSecs() > 0);
        ShadowVpnServiceBuilder tun = ShadowVpnServiceBuilder.getLastEstablished();
        assertEquals(asList("192.168.255.253/32"), tun.getAddresses());
        assertEquals(asList("8.8.8.8"), tun.getDnsServers());
        assertEquals(asList("0.0.0.0/1", "128.0.0.0/2", "192.0.0.0/3"), tun.getRoutes());

        // Stopping from the fragment must clear the started flag.
        HomeFragment.homeFragment.stopVpn();
        assertFalse(DraveNixService.isVpnStarted());
    }
}
