package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;
import cloud.dravenix.dravenix.jsonbean.UserJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 22: the store grid shows the server's cards of the shown tier, month first and year last. */
@RunWith(RobolectricTestRunner.class)
public class VipCardFragmentTest {
    @Test
    public void gridHoldsTheTiersCardsInPeriodOrder() throws Exception {
        String prices = ShadowSpeedDriver.prices;
        // The server lists the cards in any order.
        ShadowSpeedDriver.prices = "["
                + "{\"memberid\":\"member1\",\"cardtype\":\"year\",\"priceCNY\":16800,\"priceUSD\":2699,\"addDays\":30,\"info\":\"+30 days\"},"
                + "{\"memberid\":\"member2\",\"cardtype\":\"month\",\"priceCNY\":3000,\"priceUSD\":499,\"addDays\":0,\"info\":\"\"},"
                + "{\"memberid\":\"member1\",\"cardtype\":\"month\",\"priceCNY\":1800,\"priceUSD\":299,\"addDays\":0,\"info\":\"\"},"
                + "{\"memberid\":\"member1\",\"cardtype\":\"quarter\",\"priceCNY\":4800,\"priceUSD\":799,\"addDays\":7,\"info\":\"+7 days\"}]";
        try {
            App app = new App();
            MainActivity main = app.home();
            // The store reads the cards the first sign-in cached when the app next resumes.
            ReflectionHelpers.callInstanceMethod(main, "performPause");
            ReflectionHelpers.callInstanceMethod(main, "performResume",
                    ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
            GridView grid = app.tap(R.id.menu_store).findViewById(R.id.vip_gridview);
            String[] order = {"month", "quarter", "year"};
            assertEquals(order.length, grid.getAdapter().getCount());
            for (int i = 0; i < order.length; i++) {
                UserJson.OutBean.PricesBean card = (UserJson.OutBean.PricesBean) grid.getAdapter().getItem(i);
                assertEquals("member1", card.getMemberid());
                assertEquals(order[i], card.getCardtype());
            }
        } finally {
            ShadowSpeedDriver.prices = prices;
        }
    }
}
