/*
 * Checks the two cold-start routes. A fresh Host launch shows StartActivity with the language
 * dialog, and choosing English closes it and leaves MainActivity with only the home tab selected.
 * The second test binds a phone account, wipes the preferences and the engine and params files,
 * then relaunches. The guide's start button must then lead to the login screen.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.Host;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A cold start shows the language dialog, then MainActivity on the home tab, or the login of the device's account. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void firstStartAsksForTheLanguageThenShowsHome() throws Exception {
        Host host = new Host();
        assertTrue(host.launch() instanceof StartActivity);
        Dialog dialog = Host.dialog();
        assertNotNull(dialog);

        host.click(dialog.findViewById(R.id.ll_lan_en));
        // The main screen is read from the static MainActivity.mainActivity field after the click,
        // not from the launch result.
        Activity top = MainActivity.mainActivity;
        assertNotNull(top);
        assertFalse(dialog.isShowing());
        int[] tabs = {R.id.menu_home_iv, R.id.menu_store_iv, R.id.menu_dlna_iv, R.id.menu_my_iv};
        // Only index 0, the home icon, may be selected; each of the other three icons must be
        // unselected.
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(i == 0, top.findViewById(tabs[i]).isSelected());
        }
        assertEquals("Home", ((TextView) top.findViewById(R.id.menu_home_tv)).getText().toString());
    }

    @Test
    public void deviceOfAnAccountAsksForItsLoginWhenTheDataIsCleared() throws Exception {
        App app = new App();
        app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.menu_my);
        app.tap(R.id.my_setting);
        Activity bind = app.tap(R.id.set_help);
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText("13812345678");
        app.tap(R.id.login_getcode);
        ((EditText) bind.findViewById(R.id.login_phone_code)).setText(App.sms("phone:+8613812345678"));
        app.tap(R.id.ib_login_go);

        // The app's data is cleared; the server still knows the device as the phone account's.
        bind.getSharedPreferences(CacheUtil.CACHE_FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        File files = bind.getFilesDir();
        // Removing these two files as well leaves no local trace of the account; only the server's
        // record still ties the device to it.
        new File(files, "speeddriver/engine.json").delete();
        new File(files, "speeddriver/params.json").delete();
        // A second App drives the relaunch on the same application, so it sees the wiped files and
        // preferences.
        App again = new App();
        again.launch();
        again.click(Host.dialog().findViewById(R.id.ll_lan_en));
        assertTrue(again.tap(R.id.guide_ib_start) instanceof LoginActivity);
    }
}
