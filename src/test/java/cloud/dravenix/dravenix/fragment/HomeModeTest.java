/*
 * Toggles the home tab between smart and global mode and, after each switch, reads the label, the
 * icon's resource and the proxyMode written to the engine's JSON file. Each of the first two
 * switches shows an explanatory dialog. After click_confirm is tapped on the global notice, a
 * later switch to global shows only a toast, while the smart notice still appears as a dialog.
 */
package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.Host;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Global and smart mode, and the notice that may be turned into a toast. */
@RunWith(RobolectricTestRunner.class)
public class HomeModeTest {
    private final App app = new App();
    /**
     * Set by the test before mode() is called; mode() reads its views and files directory through
     * it.
     */
    private MainActivity home;

    /** The mode the home tab shows, and the proxy mode the engine was given. */
    private String mode() throws Exception {
        ImageView icon = home.findViewById(R.id.iv_global_img);
        File engine = new File(home.getFilesDir(), "speeddriver/engine.json");
        // The three values are joined with "|" so that one assertEquals compares label, icon and
        // engine setting together. The test expects proxyMode 2 for smart and 0 for global.
        return App.text(home.getWindow().getDecorView(), R.id.tv_global_txt) + "|"
                + shadowOf(icon.getDrawable()).getCreatedFromResId() + "|"
                + new JSONObject(new String(Files.readAllBytes(engine.toPath()), "UTF-8")).getInt("proxyMode");
    }

    private String notice() {
        return App.text(Host.dialog().getWindow().getDecorView(), R.id.info_body);
    }

    @Test
    public void modeTogglesAndItsNoticeMayBecomeAToast() throws Exception {
        home = app.home();
        app.tapDialog(R.id.info_ok);
        assertEquals("Smart mode|" + R.drawable.ic_intelligence_icon + "|2", mode());

        app.tap(R.id.ll_global);
        assertEquals("Global mode|" + R.drawable.ic_global_icon + "|0", mode());
        assertEquals("In global mode, all websites are accelerated via China proxy.", notice());
        // This confirm on the global notice is the step that turns the third switch's notice into
        // a toast; the dialog is then cancelled.
        app.tapDialog(R.id.click_confirm);
        Host.dialog().cancel();

        app.tap(R.id.ll_global);
        assertEquals("Smart mode|" + R.drawable.ic_intelligence_icon + "|2", mode());
        assertEquals("In smart mode, only websites in China are accelerated via China proxy.", notice());
        Host.dialog().cancel();

        app.tap(R.id.ll_global);
        assertEquals("Global mode|" + R.drawable.ic_global_icon + "|0", mode());
        // No dialog this time: after the earlier click_confirm, the global notice comes as a toast
        // instead.
        assertNull(Host.dialog());
        assertEquals("Switch to global mode", App.toast());
    }
}
