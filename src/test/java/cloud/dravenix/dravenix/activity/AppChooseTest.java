/*
 * Tests the screen that picks which installed apps to accelerate. Each test installs packages
 * under Robolectric, starts the app and waits for the home fragment to load the app list. It then
 * taps rows or the all-apps toggle and leaves with Back, which saves the selection. Finally it
 * checks the saved package array, the summary text and the home grid.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.fragment.HomeFragment;
import cloud.dravenix.dravenix.host.App;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing the apps to accelerate among the installed ones. */
@RunWith(RobolectricTestRunner.class)
public class AppChooseTest {
    private final App app = new App();
    private MainActivity home;

    /** Installs apps, as a phone has them, then starts the app to its home tab. */
    private void homeWith(String... labels) throws Exception {
        for (String label : labels) {
            PackageInfo p = new PackageInfo();
            // For example, "Mail" becomes org.example.mail.
            p.packageName = "org.example." + label.toLowerCase();
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = p.packageName;
            p.applicationInfo.nonLocalizedLabel = label;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
        home = app.home();
        // The list loads outside the looper, so real time must pass too; this gives up after about
        // 5s.
        for (int i = 0; i < 50 && HomeFragment.appInfos.size() < labels.length; i++) {
            Thread.sleep(100);
            app.settle(Duration.ofMillis(100));
        }
    }

    private static void tapRow(ListView list, int row) {
        // Builds the row view fresh from the adapter and clicks it, with the row as both position
        // and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static int icon(Activity screen) {
        // The resource the all-apps toggle image was created from shows the toggle's state.
        return shadowOf(((ImageView) screen.findViewById(R.id.iv_all_app)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void checkedAppsAreSavedOnBack() throws Exception {
        homeWith("Mail", "Chat", "Maps");
        Activity apps = app.tap(R.id.ll_select_app);
        ListView list = apps.findViewById(R.id.applist);
        assertEquals(3, list.getAdapter().getCount());
        tapRow(list, 0);
        assertEquals(R.drawable.ic_app_close, icon(apps));
        ((EditText) apps.findViewById(R.id.search_app)).setText(" MAI ");
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);
        assertSame(home, app.click(apps.findViewById(R.id.iv_back_app)));
        // Two rows were tapped and the saved packages come back sorted, as does the comma-joined
        // summary.
        assertArrayEquals(new String[]{"org.example.chat", "org.example.mail"}, SpeedDriver.getUserParamArray("selectAppList"));
        assertEquals("Chat,Mail", SpeedDriver.getUserParamString("selectAppSummery", ""));
        assertEquals(2, ((GridView) home.findViewById(R.id.icon_grid)).getAdapter().getCount());

        apps = app.tap(R.id.icon_text);
        // The toggle turns to the open icon, and Back then saves an empty selection and an empty
        // summary.
        app.click(apps.findViewById(R.id.iv_all_app));
        assertEquals(R.drawable.ic_app_open, icon(apps));
        app.click(apps.findViewById(R.id.iv_back_app));
        assertEquals(0, SpeedDriver.getUserParamArray("selectAppList").length);
        assertEquals("", SpeedDriver.getUserParamString("selectAppSummery", ""));
    }

    @Test
    public void summaryStopsAtTheFirstNameThatOverflows() throws Exception {
        homeWith("Chat", "Mailbox Deluxe", "Maps");
        Activity apps = app.tap(R.id.ll_select_app);
        ListView list = apps.findViewById(R.id.applist);
        for (int row = 0; row < 3; row++) tapRow(list, row);
        app.click(apps.findViewById(R.id.iv_back_app));
        assertEquals(3, SpeedDriver.getUserParamArray("selectAppList").length);
        // "Chat" fits and the next name overflows, so the summary keeps "Chat" and appends "..."
        // although all three apps are saved.
        assertEquals("Chat...", SpeedDriver.getUserParamString("selectAppSummery", ""));
    }

    @Test
    public void notWhileTheVpnRuns() throws Exception {
        homeWith("Chat");
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.iv_start);
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        // Grants the VPN permission request so the VPN starts; the dialog that follows is
        // dismissed with No.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        app.settle(Duration.ofMillis(100));
        app.tapDialog(R.id.info_no);
        // While the VPN runs, the tap stays on home with a toast.
        assertSame(home, app.tap(R.id.ll_select_app));
        assertEquals("Turn off VPN before selecting apps.", App.toast());
    }
}
