package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab posts "dispot" on the event bus when it resumes, and shows the coupon dot on receiving it. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest {
    @Test
    public void couponDotShownOnResumeThroughTheEventBus() throws Exception {
        App app = new App();
        app.home();
        // The flag is set before the tab opens, so the dot can only come from the resume's event.
        CacheUtil.cacheBooleanData("hasCoupon", true);
        Activity main = app.tap(R.id.menu_my);
        assertEquals(View.VISIBLE, main.findViewById(R.id.pot_coumsg).getVisibility());
    }
}
