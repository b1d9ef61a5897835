/*
 * Walks a fresh visitor from home to the My tab's coupon list. It checks the single coupon row,
 * redeems it through the confirmation dialog, and then checks the emptied list and the member
 * fields SpeedDriver reports. After the coupon screen finishes, the main activity's VIP label is
 * compared with the stored member date, so the redeem must be stored before the My tab resumes.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.host.App;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The My tab's coupons: the new account's coupon is listed, redeemed, and the list is then empty. */
@RunWith(RobolectricTestRunner.class)
public class CouponRedeemTest {
    private final App app = new App();

    @Test
    public void redeemedCouponMakesTheVisitorAMember() throws Exception {
        MainActivity main = app.home();
        app.tap(R.id.menu_my);
        Activity coupons = app.tap(R.id.my_coupon_ll);
        assertTrue(coupons instanceof CouponActivity);
        ListView list = coupons.findViewById(R.id.all_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        // The expected expiry is now plus seven days (7 × 86,400,000 ms), formatted yyyy-MM-dd
        // with an English locale so the digits don't depend on the device locale.
        String week = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 7 * 86400000L));
        assertEquals("[1 days of VIP time, Valid until: " + week + ", Use now]", App.texts(row).toString());

        // Position 0 with id 0 is the only row in the list.
        list.performItemClick(row, 0, 0);
        assertEquals("Are you sure use this coupon?", App.text(App.dialog().getWindow().getDecorView(), R.id.info_body));
        app.tapDialog(R.id.info_yes);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No coupons yet. Share with friends to earn some", App.text(coupons.getWindow().getDecorView(), R.id.empty_tip));
        assertEquals("member1", SpeedDriver.getUserInfoString("memberid"));

        coupons.finish(); // back to the My tab, which resumes
        app.settle(Duration.ofMillis(100));
        // memberdate comes back as a yyyyMMdd number, and its string is cut at 4 and 6 to build
        // the yyyy-MM-dd the label shows.
        String until = SpeedDriver.getUserInfoLong("memberdate") + "";
        assertTrue(App.text(main.getWindow().getDecorView(), R.id.my_vip_level)
                .startsWith("Golden VIP " + until.substring(0, 4) + "-" + until.substring(4, 6) + "-" + until.substring(6)));
    }
}
