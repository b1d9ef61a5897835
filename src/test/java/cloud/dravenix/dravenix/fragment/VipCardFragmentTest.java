package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The store grid shows the gold cards month, quarter, year, in whatever order the server lists them. */
@RunWith(RobolectricTestRunner.class)
public class VipCardFragmentTest {
    @Test
    public void gridHoldsTheTiersCardsInPeriodOrder() throws Exception {
        // Keeps the list in use before: the price list is a static, so without the restore in
        // finally the order used here would carry into later tests.
        String prices = ShadowSpeedDriver.prices;
        // The server lists the cards in any order.
        ShadowSpeedDriver.prices = "["
                + "{\"memberid\":\"member1\",\"cardtype\":\"year\",\"priceCNY\":16800,\"priceUSD\":2699,\"addDays\":30,\"info\":\"+30 days\"},"
                + "{\"memberid\":\"member2\",\"cardtype\":\"month\",\"priceCNY\":3000,\"priceUSD\":499,\"addDays\":0,\"info\":\"\"},"
                + "{\"memberid\":\"member1\",\"cardtype\":\"month\",\"priceCNY\":1800,\"priceUSD\":299,\"addDays\":0,\"info\":\"\"},"
                + "{\"memberid\":\"member1\",\"cardtype\":\"quarter\",\"priceCNY\":4800,\"priceUSD\":799,\"addDays\":7,\"info\":\"+7 days\"}]";
        try {
            App app = new App();
            // The first sign-in caches the price list set just above, which holds only member1
            // cards and one member2 card out of order.
            MainActivity main = app.home();
            // The store reads the cards the first sign-in cached when the app next resumes.
            ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
            screen.pause().resume();
            GridView grid = app.tap(R.id.menu_store).findViewById(R.id.vip_gridview);
            // Only member1 cards appear, month, quarter, then year, whatever their order in the
            // list; prices are priceUSD in cents, so 299 gives 2.99. Empty info texts are skipped
            // by texts().
            assertEquals("[Monthly, $, 2.99, +7 days, Quarterly, $, 7.99, +30 days, Yearly, $, 26.99]", App.texts(grid).toString());
        } finally {
            // Runs even when an assertion fails, so other tests see the usual price list.
            ShadowSpeedDriver.prices = prices;
        }
    }
}
