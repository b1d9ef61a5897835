/*
 * Covers choosing a line from the home screen's line list. A free user is refused with a toast and
 * no gate address is stored. A user on the trial VIP can pick a row, which stores that gate's
 * address and names the line on home. When the shadowed server's gate table later drops that gate,
 * reopening the list falls back to Auto Select and the remaining gate. The gate table is static
 * shadow state, so it is restored after every test.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.host.Host;
import cloud.dravenix.dravenix.host.ShadowSpeedDriver;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choosing a line, a VIP right; the home screen then names it. */
@RunWith(RobolectricTestRunner.class)
public class LineChooseTest {
    private static final String[][] GATES = ShadowSpeedDriver.gates;
    private final App app = new App();
    private MainActivity home;

    @After
    public void serverDefaults() {
        ShadowSpeedDriver.gates = GATES;
    }

    /** Opens the line list from home and taps its row. */
    private Activity choose(int row) throws Exception {
        Activity lines = app.tap(R.id.ll_select_line);
        assertTrue(lines instanceof LineChooseActivity);
        ListView list = lines.findViewById(R.id.line_normal_list);
        // Builds the row's view through the adapter and clicks it with position and id both set to
        // the row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return lines;
    }

    private String line() {
        return App.text(home.getWindow().getDecorView(), R.id.tv_left_info);
    }

    @Test
    public void freeUserMayNotChoose() throws Exception {
        home = app.home();
        choose(2);
        assertEquals("Select line is a VIP right.", App.toast());
        // No gate address is stored, and the list screen stays on top with "Free Line" as its
        // second text.
        assertEquals("", SpeedDriver.getUserParamString("gateAddr", ""));
        assertEquals("Free Line", Host.texts(app.top().getWindow().getDecorView()).get(1));
    }

    @Test
    public void vipChoosesALineUntilTheServerDropsIt() throws Exception {
        home = app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.ll_trial_vip);
        // The trial asks for VPN consent through an activity for result, which the test answers
        // with RESULT_OK.
        Intent asked = shadowOf(home).peekNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, null);
        app.settle(Duration.ofMillis(100));
        // info_no dismisses the dialog that follows the trial start.
        app.tapDialog(R.id.info_no);

        Activity lines = choose(2);
        assertEquals("Auto Select", Host.texts(lines.getWindow().getDecorView()).get(1));
        // In the default table, row 2 maps to gate 127.0.0.3.
        assertEquals("127.0.0.3", SpeedDriver.getUserParamString("gateAddr", ""));
        assertSame(home, app.click(lines.findViewById(R.id.iv_back_line)));
        assertEquals("Golden VIP: 10Mbps\nLine: 本机线路二", line());

        // From here on the server offers only the first gate, so the chosen one is gone.
        ShadowSpeedDriver.gates = new String[][]{GATES[0]};
        app.click(app.tap(R.id.ll_select_line).findViewById(R.id.iv_back_line));
        // After the settle, the stored address and the home label show the fallback to the
        // remaining gate and Auto Select.
        app.settle(Duration.ofSeconds(1));
        assertEquals("192.168.8.8", SpeedDriver.getUserParamString("gateAddr", ""));
        assertEquals("Golden VIP: 10Mbps\nLine: Auto Select", line());
    }
}
