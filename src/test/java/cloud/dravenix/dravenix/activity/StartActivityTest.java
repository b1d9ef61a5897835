package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: a cold start shows the language dialog, then MainActivity on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void firstStartAsksForTheLanguageThenShowsHome() throws Exception {
        Host host = new Host();
        assertTrue(host.launch() instanceof StartActivity);
        Dialog dialog = Host.dialog();
        assertNotNull(dialog);

        host.click(dialog.findViewById(R.id.ll_lan_en));
        Activity top = MainActivity.mainActivity;
        assertNotNull(top);
        assertFalse(dialog.isShowing());
        int[] tabs = {R.id.menu_home_iv, R.id.menu_store_iv, R.id.menu_dlna_iv, R.id.menu_my_iv};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(i == 0, top.findViewById(tabs[i]).isSelected());
        }
        assertEquals("Home", ((TextView) top.findViewById(R.id.menu_home_tv)).getText().toString());
    }
}
