/*
 * Exercises the store tab: its membership cards and price grid, buying through the billing client,
 * and the upgrade prompt for a gold holder who picks diamond. It also checks the download link and
 * the DLNA tab's link. Before opens home and clears the welcome. comeBack pauses and resumes the
 * activity so the store is shown afresh after a purchase. lastOutside reads the latest intent sent
 * out of the app.
 */
package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;

import com.android.billingclient.api.BillingClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The Store tab's VIP cards and download link, and the DLNA tab's page. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabTest {
    private final App app = new App();
    private MainActivity main;

    @Before
    public void home() throws Exception {
        main = app.home();
        app.tapDialog(R.id.info_ok); // the welcome notice
    }

    /** The user leaves the app and comes back later: the home screen resumes. */
    private void comeBack() throws Exception {
        // The controller is read from the shadow by reflection so pause and resume can be driven
        // by hand.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        screen.pause().resume();
        app.settle(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Intent lastOutside() {
        return app.outside.get(app.outside.size() - 1);
    }

    @Test
    public void vipCardsAreBoughtWithGooglePlayAndAGoldHolderIsAskedBeforeDiamond() throws Exception {
        app.tap(R.id.menu_store);
        GridView grid = main.findViewById(R.id.vip_gridview);
        // App.texts flattens the grid's labels in order; tapping tvcn swaps the currency symbol
        // and prices while the bonus days stay as they were.
        assertEquals("[Monthly, $, 2.99, +7 days, Quarterly, $, 7.99, +30 days, Yearly, $, 26.99]", App.texts(grid).toString());
        app.tap(R.id.tvcn);
        assertEquals("[Monthly, ￥, 18.00, +7 days, Quarterly, ￥, 48.00, +30 days, Yearly, ￥, 168.00]", App.texts(grid).toString());
        // The pending token is set before the pay sheet is tapped so the billing flow reports this
        // purchase; the app then switches to the home tab.
        BillingClient.setPendingPurchaseToken("gold-token"); // the user pays in Google Play
        app.tap(R.id.vip_open_btn);
        app.tapDialog(R.id.pay_google_ll);
        assertTrue(main.findViewById(R.id.menu_home_iv).isSelected());
        app.settle(Duration.ofSeconds(1));
        assertTrue(text(R.id.tv_left_info).startsWith("Golden VIP: 10Mbps"));

        comeBack();
        app.tap(R.id.menu_store);
        assertEquals("Renew", text(R.id.vip_open_btn));
        RecyclerView cards = main.findViewById(R.id.viplevel_list);
        // Scrolling one full card width brings the next tier's card into view.
        cards.scrollBy(cards.getWidth(), 0);
        assertEquals("Diamond VIP package", text(R.id.vip_tip_title));
        grid.performItemClick(grid.getChildAt(1), 1, 1); // quarterly: 90+7 days
        app.tap(R.id.vip_open_btn);
        assertEquals("VIP upgrade", App.text(App.dialog().getWindow().getDecorView(), R.id.info_title));
        app.tapDialog(R.id.info_yes);
        BillingClient.setPendingPurchaseToken("diamond-token");
        app.tapDialog(R.id.pay_google_ll);
        app.settle(Duration.ofSeconds(1));
        assertTrue(text(R.id.tv_left_info).startsWith("Diamond VIP: Unlimited"));
        // The expected total is 30 days plus the quarterly card's 90+7 = 97, 127 in all.
        assertEquals(30 + 97, SpeedDriver.getUserInfoLong("memberRemainDays"));
    }

    @Test
    public void aCardDraggedPartwayKeepsTheTierShown() throws Exception {
        app.tap(R.id.menu_store);
        RecyclerView cards = main.findViewById(R.id.viplevel_list);
        cards.scrollBy(cards.getWidth() / 3, 0); // no card wholly in view, the gold one mostly
        // The tier follows the card mostly in view, so the title and the grid keep the gold
        // prices.
        assertEquals("Golden VIP package", text(R.id.vip_tip_title));
        assertEquals("[Monthly, $, 2.99, +7 days, Quarterly, $, 7.99, +30 days, Yearly, $, 26.99]", App.texts(main.findViewById(R.id.vip_gridview)).toString());
    }

    @Test
    public void downloadLinkIsCopiedOrOpened() throws Exception {
        app.tap(R.id.menu_store);
        app.tap(R.id.iv_copy);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://vpn-app.example/download", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", App.toast());
        app.tap(R.id.tv_all_link);
        // The link tap sends a view intent out of the app for the same address the copy put on the
        // clipboard.
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals("https://vpn-app.example/download", lastOutside().getDataString());
    }

    @Test
    public void dlnaTabOpensTheTvAppPage() throws Exception {
        app.tap(R.id.menu_dlna);
        app.tap(R.id.image_view_dlna_action);
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals("https://h5.download.example/download/tv/", lastOutside().getDataString());
    }
}
