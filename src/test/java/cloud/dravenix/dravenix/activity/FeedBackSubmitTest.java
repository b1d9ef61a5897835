/*
 * Fills in the feedback screen reached from the My tab and submits it twice. The first submit runs
 * with the shadowed ConnectivityManager reporting no network, and the second runs with the saved
 * network restored. The offline tap must show a toast and leave the screen open. The online tap
 * must close the screen and leave exactly one JSON file in the fake server's feedback folder,
 * holding the user id, the text and the contact.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.host.App;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feedback: offline the text stays on screen; online the server keeps it. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackSubmitTest {
    private final App app = new App();

    @Test
    public void feedbackReachesTheServer() throws Exception {
        app.home();
        app.tap(R.id.menu_my);
        Activity feedback = app.tap(R.id.my_reback);
        assertTrue(feedback instanceof FeedBackActivity);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Line 2 drops at night");
        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("me@example.org");

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved here so it can be put back after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With a null active network the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.tap(R.id.menu_edit);
        assertEquals("No network connection", App.toast());
        // The activity is not finishing, so the typed text stays on screen.
        assertFalse(feedback.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        app.tap(R.id.menu_edit);
        assertTrue(feedback.isFinishing());
        assertEquals("Submitted, thank you", App.toast());
        File[] kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "speeddriver-server/files/feedback").listFiles();
        // Exactly one file after both taps means the offline tap stored nothing.
        assertEquals(1, kept.length);
        // Each kept feedback is a UTF-8 JSON object with userid, text and contact fields.
        JSONObject f = new JSONObject(new String(Files.readAllBytes(kept[0].toPath()), "UTF-8"));
        assertEquals(SpeedDriver.getUserInfoString("userid"), f.getString("userid"));
        assertEquals("Line 2 drops at night", f.getString("text"));
        assertEquals("me@example.org", f.getString("contact"));
    }
}
