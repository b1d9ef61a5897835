/*
 * Covers the home tab features tied to membership: power saving that drops the VPN while the
 * screen is off, the one-time VIP trial and how it runs out, game boost, the status line after a
 * coupon is redeemed, the renewal offer, and the service chat's user. The Before step grants VPN
 * consent ahead of time and clears the welcome dialog, so each test starts on a settled home tab.
 * After restores the two static timing fields. Icons are compared by the resource their drawable
 * was built from rather than by pixels.
 */
package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

/** On the home tab: power saving, the VIP trial, game boost, the status line, the coupon offer, service. */
@RunWith(RobolectricTestRunner.class)
public class HomeVipTest {
    private final App app = new App();
    private MainActivity main;

    @Before
    public void home() throws Exception {
        ShadowVpnService.setPrepareResult(null); // the VPN consent was given before
        main = app.home();
        app.tapDialog(R.id.info_ok); // the welcome notice
    }

    @After
    public void restore() {
        // 60 and 30*60 are the defaults the other tests assume; the power-saving and trial tests
        // shorten them.
        ShadowSpeedDriver.screenOffSecs = 60;
        ShadowSpeedDriver.trialSecs = 30 * 60;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String inDialog(int id) {
        return App.text(App.dialog().getWindow().getDecorView(), id);
    }

    private static String body() {
        return inDialog(R.id.info_body);
    }

    private int icon(int id) {
        // getCreatedFromResId gives the mipmap the drawable was loaded from, which is how the on
        // and off icons are told apart.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void powerSavingStopsTheVpnWhileTheScreenIsOff() throws Exception {
        app.tap(R.id.ll_battery);
        assertTrue(body().startsWith("In saving power mode"));
        assertEquals(R.mipmap.battery_white, icon(R.id.iv_battery_img));
        App.dialog().cancel();
        app.tap(R.id.iv_start);
        app.tapDialog(R.id.info_no); // no trial
        App.dialog().cancel(); // the free-line notice
        assertTrue(DraveNixService.isVpnStarted());

        // A one-second screen-off delay lets the wait loop below see the VPN drop well inside its
        // five-second cap.
        ShadowSpeedDriver.screenOffSecs = 1;
        // The controller is read from the shadow by reflection so the activity can be taken
        // through pause and stop, and back, by hand.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.pause().stop();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setState(Display.STATE_OFF);
        // Up to 50 rounds of 100 ms: the stop happens on wall time, so each round both sleeps and
        // flushes the main looper.
        for (int i = 0; i < 50 && DraveNixService.isVpnStarted(); i++) {
            Thread.sleep(100);
            app.settle(Duration.ZERO);
        }
        display.setState(Display.STATE_ON);
        // The activity is brought back to the front with restart then resume, and the disconnect
        // notice is expected once it is visible again.
        screen.restart().resume();
        app.settle(Duration.ofMillis(100));
        assertEquals(R.mipmap.power_close, icon(R.id.iv_start));
        assertTrue(body().startsWith("VPN was disconnected after the screen"));
    }

    @Test
    public void vipTrialOpensOnceAndRunsOutByItself() throws Exception {
        // Five seconds keeps the busy-wait below short. The remaining-time regex accepts 1 to 5
        // seconds left because some time has already passed.
        ShadowSpeedDriver.trialSecs = 5;
        app.tap(R.id.ll_trial_vip);
        assertEquals("VIP trial line was opened", App.toast());
        assertTrue(DraveNixService.isVpnStarted());
        assertEquals("Start test", inDialog(R.id.info_yes));
        app.tapDialog(R.id.info_no);
        assertTrue(text(R.id.tv_trial_info).matches("VIP line remaining: 00:00:0[1-5]"));
        app.settle(Duration.ofSeconds(1));
        assertTrue(text(R.id.tv_left_info).startsWith("Golden VIP: 10Mbps"));
        // The toast count is taken before the second tap to prove that tap neither toasts nor
        // opens a dialog.
        int toasts = ShadowToast.shownToastCount();
        app.tap(R.id.ll_trial_vip);
        assertNull(App.dialog());
        assertEquals(toasts, ShadowToast.shownToastCount());

        while (SpeedDriver.getTrialRemainSecs() > 0) Thread.sleep(100);
        // The loop above polls the driver until the trial has run out. Two seconds of settled time
        // then lets the home tab redraw the free line and hide the trial entry.
        app.settle(Duration.ofSeconds(2));
        assertTrue(text(R.id.tv_left_info).startsWith("Free Line"));
        assertEquals(View.GONE, main.findViewById(R.id.ll_trial_vip).getVisibility());
        // the trial is not offered again: the game boost offers the coupon instead
        app.tap(R.id.iv_game_wangzhe);
        assertEquals("Exclusive for new users", inDialog(R.id.info_zhuanxiang));
        app.tapDialog(R.id.info_no);
        assertEquals("Free lines is unstable and can't accelerate the game.", body());
    }

    @Test
    public void gameBoostNeedsVipAndTheTipHidesForGood() throws Exception {
        app.tap(R.id.rl_tips);
        assertEquals(View.GONE, main.findViewById(R.id.rl_tips).getVisibility());
        // The dismissal is stored as the user parameter 1, which keeps the tip hidden on later
        // visits.
        assertEquals(1, SpeedDriver.getUserParamLong("gameTipsNoDisplay", 0));

        app.tap(R.id.iv_game_wangzhe);
        assertEquals("Trial VIP Line", inDialog(R.id.info_title));
        // Once the trial is accepted the boost turns on; the later taps only toggle it and open no
        // dialog.
        app.tapDialog(R.id.info_yes);
        assertEquals(R.mipmap.wangzhe_on, icon(R.id.iv_game_wangzhe));
        assertEquals("Turn on 王者荣耀 acceleration", App.toast());
        app.tap(R.id.iv_game_wangzhe);
        assertEquals(R.mipmap.wangzhe_off, icon(R.id.iv_game_wangzhe));
        assertEquals("Turn off 王者荣耀 acceleration", App.toast());
        app.tap(R.id.iv_game_wangzhe);
        assertEquals(R.mipmap.wangzhe_on, icon(R.id.iv_game_wangzhe));
        assertNull(App.dialog());
    }

    @Test
    public void statusLineShowsTheMembershipAndTodaysTraffic() throws Exception {
        assertEquals("Today: 0.0MB", text(R.id.tv_right_info2));

        // After redeemCoupon the account holds a day of Golden VIP.
        redeemCoupon();
        assertEquals("Golden VIP: 10Mbps\nLine: Auto Select", text(R.id.tv_left_info));
        assertEquals("VIP expire after 1 days", text(R.id.tv_right_info1));
        app.tap(R.id.ll_test_speed); // a speed test makes traffic
        app.tapDialog(R.id.info_yes);
        app.tapDialog(R.id.info_no); // the renewal offer
        // Traffic is counted in the background. The loop waits up to 50 rounds of 100 ms sleep
        // plus a second of settled time for the counter to leave 0.0MB. The regex then accepts 1.0
        // to 9.9 MB.
        for (int i = 0; i < 50 && text(R.id.tv_right_info2).equals("Today: 0.0MB"); i++) {
            Thread.sleep(100);
            app.settle(Duration.ofSeconds(1));
        }
        assertTrue(text(R.id.tv_right_info2).matches("Today: [1-9]\\.\\dMB"));
    }

    @Test
    public void renewalOfferOpensThePaySheetOrStaysMutedForItsDays() throws Exception {
        redeemCoupon();
        // With VIP active, power opens the renewal offer before anything starts.
        app.tap(R.id.iv_start);
        assertEquals("Exclusive for renewal", inDialog(R.id.info_zhuanxiang));
        assertEquals("90+15 days", inDialog(R.id.info_days));
        // Price and currency sit in two labels and are joined for the check.
        assertEquals("6$", inDialog(R.id.info_price) + inDialog(R.id.info_yuan));
        app.tapDialog(R.id.info_yes);
        assertEquals(View.VISIBLE, App.dialog().findViewById(R.id.pay_google_ll).getVisibility());
        app.tapDialog(R.id.pay_close_btn);
        assertEquals(R.mipmap.power_open, icon(R.id.iv_start)); // the start goes on

        // The first tap stops the running VPN and the second starts it again, which brings back
        // the renewal offer, now with its mute option.
        app.tap(R.id.iv_start);
        app.tap(R.id.iv_start);
        assertEquals("No more display within 7 days.", inDialog(R.id.info_confirm));
        // Ticking the confirm box and then declining mutes the offer and still starts the VPN. The
        // next stop-and-start pair then shows no dialog.
        app.tapDialog(R.id.click_confirm);
        app.tapDialog(R.id.info_no);
        assertTrue(DraveNixService.isVpnStarted());
        app.tap(R.id.iv_start);
        app.tap(R.id.iv_start);
        assertNull(App.dialog());
        assertEquals(R.mipmap.power_open, icon(R.id.iv_start));
    }

    @Test
    public void serviceChatGetsTheSignedInUser() throws Exception {
        app.tap(R.id.ll_kefu);
        // The chat library keeps its user in a static field, read here by reflection to see which
        // id was passed in.
        YSFUserInfo user = ReflectionHelpers.getStaticField(Unicorn.class, "userInfo");
        assertEquals("Android:" + SpeedDriver.getUserInfoString("userid"), user.userId);
        Unicorn.logout();
        // With the previous user logged out and the cached user info emptied, the service tap sets
        // no user.
        CacheUtil.cacheStringData("userinfos", "");
        app.tap(R.id.ll_kefu);
        assertNull(ReflectionHelpers.getStaticField(Unicorn.class, "userInfo"));
    }

    /** Spends the new account's coupon (a day of Golden VIP) on the coupon screen, back on the home tab. */
    private void redeemCoupon() throws Exception {
        // Goes through the My tab to the coupon list, taps the first coupon and confirms. It then
        // finishes the coupon screen and returns home. The second of settled time lets the home
        // tab show the new membership.
        app.tap(R.id.menu_my);
        app.tap(R.id.my_coupon_ll);
        ListView list = app.top().findViewById(R.id.all_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.tapDialog(R.id.info_yes);
        app.top().finish();
        app.tap(R.id.menu_home);
        app.settle(Duration.ofSeconds(1));
    }
}
