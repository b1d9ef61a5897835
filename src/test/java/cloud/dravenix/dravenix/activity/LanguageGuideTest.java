/*
 * Checks the language picked in the dialog at first start, and a later switch from Settings. A
 * switch must rebuild the main activity so the home tab reads in the new language. Also pages
 * through the welcome guide, checking its dots and the start button that appears only on the last
 * page and leads to the main activity. MainActivity.mainActivity is read as the current main
 * instance after each step.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The language chosen at the first start and in Settings; the welcome guide. */
@RunWith(RobolectricTestRunner.class)
public class LanguageGuideTest {
    private final App app = new App();

    private static String homeTab(Activity main) {
        // Joins the home tab label and the line info with "|" so one assertion checks both texts.
        return App.text(main.getWindow().getDecorView(), R.id.menu_home_tv) + "|"
                + App.text(main.getWindow().getDecorView(), R.id.tv_left_info);
    }

    @Test
    public void chineseFirstThenEnglishFromSettings() throws Exception {
        app.launch();
        app.click(Host.dialog().findViewById(R.id.ll_lan_cn));
        // The guide's start button leads from the first-start flow into the main activity.
        app.click(app.top().findViewById(R.id.guide_ib_start));
        MainActivity chinese = MainActivity.mainActivity;
        assertEquals("首页|免费线路\n线路: 自动选择", homeTab(chinese));

        // Dismisses the dialog that appears on the main screen before the My tab is used.
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.menu_my);
        assertTrue(app.tap(R.id.my_setting) instanceof SettingActivity);
        // set_feedback in Settings opens the language dialog whose English row is tapped next.
        app.tap(R.id.set_feedback);
        app.tapDialog(R.id.ll_lan_en);
        MainActivity english = MainActivity.mainActivity;
        // Changing the language replaces the main activity: a new instance, which is also the top
        // activity.
        assertNotSame(chinese, english);
        assertSame(english, app.top());
        assertEquals("Home|Free Line\nLine: Auto Select", homeTab(english));
    }

    private static int dot(ViewGroup dots, int i) {
        // Gives the resource id the dot's background was created from; ic_ponit_ marks the current
        // page and ic_ponit the others.
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void welcomeGuidePagesToItsStartButton() throws Exception {
        app.launch();
        app.click(Host.dialog().findViewById(R.id.ll_lan_en));
        Activity welcome = app.top();
        ViewPager pager = welcome.findViewById(R.id.guide_vp);
        ViewGroup dots = welcome.findViewById(R.id.guide_ll_point);
        View start = welcome.findViewById(R.id.guide_ib_start);
        assertEquals(3, dots.getChildCount());
        assertEquals(R.drawable.ic_ponit_, dot(dots, 0));
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(R.drawable.ic_ponit, dot(dots, 0));
        assertEquals(R.drawable.ic_ponit_, dot(dots, 1));
        pager.setCurrentItem(2);
        assertTrue(Host.texts(pager).contains("Stable VIP lines, ready when you are"));
        // On the last page the dots are hidden and the start button is shown in their place.
        assertEquals(View.INVISIBLE, dots.getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());
        assertSame(MainActivity.mainActivity, app.click(start));
    }
}
