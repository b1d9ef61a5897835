/*
 * Taps each bottom-bar tab and checks that the pager moves to it and that only its icon is
 * selected. From the home tab the test then starts the VPN, answering the consent request by hand.
 * It finally checks that a back key press is consumed while the VPN runs, so the main activity
 * keeps running.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.App;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bottom bar switches the tabs; back is swallowed while the VPN runs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @Test
    public void barSwitchesTabs() throws Exception {
        App app = new App();
        MainActivity home = app.home();
        app.tapDialog(R.id.info_ok);
        ViewPager pager = home.findViewById(R.id.mainpager);
        int[] tabs = {R.id.menu_home, R.id.menu_store, R.id.menu_dlna, R.id.menu_my};
        int[] icons = {R.id.menu_home_iv, R.id.menu_store_iv, R.id.menu_dlna_iv, R.id.menu_my_iv};
        // The order 3, 1, 2, 0 reaches every tab from a different one and ends on home, where
        // iv_start is checked.
        for (int tab : new int[]{3, 1, 2, 0}) {
            app.tap(tabs[tab]);
            assertEquals(tab, pager.getCurrentItem());
            for (int i = 0; i < icons.length; i++) {
                // Exactly the tapped tab's icon is selected; the other three are not.
                assertEquals(i == tab, home.findViewById(icons[i]).isSelected());
            }
        }
        assertTrue(home.findViewById(R.id.iv_start).isShown());

        app.tap(R.id.iv_start);
        // Starting the VPN asks for consent through an activity for result, answered here with
        // RESULT_OK.
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        app.settle(Duration.ofMillis(100));
        app.tapDialog(R.id.info_no);
        // A true return means the back key was consumed, and the activity does not finish.
        assertTrue(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(home.isFinishing());
    }
}
