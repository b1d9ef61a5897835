/*
 * Drives the Store tab's pay sheet through the App helper, one test per pay channel. Each test
 * opens the sheet with paySheet. Where a channel answers from another thread, it waits with await.
 * It then follows the inquiry dialogs and checks whether a membership was granted. A static
 * examine flag changes which channels the sheet shows; restore resets it after every test.
 */
package cloud.dravenix.dravenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import com.paypal.android.sdk.payments.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The payment sheet, opened from the Store tab's buy button, with each pay channel. */
@RunWith(RobolectricTestRunner.class)
public class PaySheetTest {
    private final App app = new App();
    private MainActivity main;

    @After
    public void restore() {
        // The flag is static and would otherwise carry into later tests.
        ShadowSpeedDriver.examine = "";
    }

    /** Starts the app, closes the welcome notice and opens the pay sheet for the first Golden VIP card. */
    private Dialog paySheet() throws Exception {
        main = app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.menu_store);
        app.tap(R.id.vip_open_btn);
        return App.dialog();
    }

    private static String body() {
        return App.text(App.dialog().getWindow().getDecorView(), R.id.info_body);
    }

    /** Runs the app until the pay channel's answer, which comes from another thread, has arrived. */
    private void await() throws Exception {
        // Polls at most 20 times, sleeping 100ms of real time and advancing 100ms of app time each
        // round, so about 2s in all. It stops once a dialog shows without the loading image. On
        // timeout it returns quietly and the next assertion fails.
        for (int i = 0; i < 20 && (App.dialog() == null || App.dialog().findViewById(R.id.d_load_iv) != null); i++) {
            Thread.sleep(100);
            app.settle(Duration.ofMillis(100));
        }
    }

    @Test
    public void onlyGooglePlayDuringTheStoreReviewAndItEndsUnpaid() throws Exception {
        // With examine set to "1", only the Google Play row may stay visible.
        ShadowSpeedDriver.examine = "1";
        Dialog sheet = paySheet();
        for (int id : new int[]{R.id.pay_alipay_ll, R.id.pay_wechat_ll, R.id.pay_paypal_ll})
            assertEquals(View.GONE, sheet.findViewById(id).getVisibility());
        // Next with no channel chosen must only show the toast.
        app.tapDialog(R.id.pay_next);
        assertEquals("Please choose one payment method.", App.toast());
        app.tapDialog(R.id.pay_close_btn);
        assertNull(App.dialog());

        // The sheet is opened again; Google Play shows its error toast, closes the sheet and
        // grants nothing.
        app.tap(R.id.vip_open_btn);
        app.tapDialog(R.id.pay_google_ll);
        assertEquals(main.getString(R.string.google_pay_error), App.toast());
        assertNull(App.dialog());
        assertEquals("", SpeedDriver.getUserInfoString("memberid"));
    }

    @Test
    public void alipayUnpaidAsksAndQueriesUntilItSendsToServiceAndWeChatIsMissing() throws Exception {
        paySheet();
        // Answering yes starts the query. Each failed query offers "Inquire again", and after
        // three retries the failure text appears.
        app.tapDialog(R.id.pay_alipay_ll);
        await();
        assertEquals("We are inquiring about this order. Are you successful in this payment?", body());
        app.tapDialog(R.id.info_yes);
        for (int i = 0; i < 3; i++) {
            assertEquals("Inquire again", App.text(App.dialog().getWindow().getDecorView(), R.id.info_no));
            app.tapDialog(R.id.info_no);
        }
        assertEquals("Failed to query this order, please contact customer service.", body());
        App.dialog().cancel();

        app.tap(R.id.vip_open_btn);
        // The WeChat app is not installed on the test device, yet the same inquiry dialog follows,
        // and No closes it without a membership.
        app.tapDialog(R.id.pay_wechat_ll);
        await();
        assertEquals("We are inquiring about this order. Are you successful in this payment?", body());
        app.tapDialog(R.id.info_no);
        assertNull(App.dialog());
        assertEquals("", SpeedDriver.getUserInfoString("memberid"));
    }

    @Test
    public void anOrderTheChannelReportsPaidIsFoundByTheQueryAndGranted() throws Exception {
        paySheet();
        app.tapDialog(R.id.pay_alipay_ll);
        await();
        app.tapDialog(R.id.info_yes);
        // Reads the newest order the server wrote to its JSON file under the app's files directory
        // and marks it paid, so the next inquiry finds it.
        JSONArray orders = new JSONObject(new String(Files.readAllBytes(new File(main.getFilesDir(),
                "speeddriver-server/server.json").toPath()))).getJSONArray("orders");
        assertTrue(ShadowSpeedDriver.payNotify(orders.getJSONObject(orders.length() - 1).getString("orderid"), 1800));
        app.tapDialog(R.id.info_no); // inquire again
        app.settle(Duration.ofSeconds(1));
        assertEquals("member1", SpeedDriver.getUserInfoString("memberid"));
        // Once granted, the app returns to the home tab.
        assertTrue(main.findViewById(R.id.menu_home_iv).isSelected());
    }

    @Test
    public void payPalCancelledRunsTheSameQuery() throws Exception {
        // PayPal starts its PaymentActivity for request code 1.
        paySheet().findViewById(R.id.pay_paypal_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult paypal = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), paypal.intent.getComponent().getClassName());
        assertEquals(1, paypal.requestCode);
        // PayPal's own screens need PayPal's servers: they are not opened here, the user cancels
        shadowOf(main.getApplication()).getNextStartedActivity();
        // A cancelled PayPal result still leads to the inquiry. A yes answer there ends at
        // "Contact service", which closes the dialog without a membership.
        shadowOf(main).receiveResult(paypal.intent, Activity.RESULT_CANCELED, null);
        app.settle(Duration.ofMillis(100));
        app.tapDialog(R.id.info_yes); // "Payment success"
        assertEquals("Contact service", App.text(App.dialog().getWindow().getDecorView(), R.id.info_yes));
        app.tapDialog(R.id.info_yes);
        assertNull(App.dialog());
        assertEquals("", SpeedDriver.getUserInfoString("memberid"));
    }
}
