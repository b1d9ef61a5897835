package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2 from Settings: choosing Chinese there rebuilds the main screen in Chinese. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void languageChosenInSettingsIsApplied() throws Exception {
        App app = new App();
        app.home();
        app.tap(R.id.menu_my);
        app.tap(R.id.my_setting);
        app.tap(R.id.set_feedback);
        app.tapDialog(R.id.ll_lan_cn);
        assertEquals("首页", App.text(MainActivity.mainActivity.getWindow().getDecorView(), R.id.menu_home_tv));
    }
}
