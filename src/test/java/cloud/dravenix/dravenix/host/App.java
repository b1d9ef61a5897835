package cloud.dravenix.dravenix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a person does, for the tests. */
public class App extends Host {
    /** A first start: English chosen, the welcome guide closed, signed in as a visitor on the home tab. */
    public MainActivity home() throws Exception {
        // A first start shows the language dialog, so dialog() is not null here.
        launch();
        click(dialog().findViewById(R.id.ll_lan_en));
        Activity welcome = top();
        click(welcome.findViewById(R.id.guide_ib_start));
        // Two seconds for the visitor sign-in and the activities it starts to finish before
        // MainActivity is read.
        settle(Duration.ofSeconds(2));
        // The static set by MainActivity itself; newProcess() clears it, so it is the one this
        // launch created.
        return MainActivity.mainActivity;
    }

    /** Clicks the view with this id on the screen on top and runs what it started. */
    public Activity tap(int id) throws Exception {
        // Returns the screen on top once the click has settled for 100 ms, which may be a new
        // activity.
        return click(top().findViewById(id));
    }

    /** Clicks the view with this id in the dialog showing. */
    public Activity tapDialog(int id) throws Exception {
        return click(dialog().findViewById(id));
    }

    public static String text(View root, int id) {
        // Throws ClassCastException when the view is no TextView, and NullPointerException when no
        // view has this id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The last code the SMS gateway stand-in wrote to the engine log for this username, or null. */
    public static String sms(String username) throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "speeddriver.log");
        // Pattern.quote keeps the '+' of a phone number from being read as a regex quantifier.
        // Reading throws when the log does not exist yet.
        Matcher m = Pattern.compile("code (\\d{6}) for " + Pattern.quote(username)).matcher(new String(Files.readAllBytes(log.toPath())));
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    public static String toast() {
        // Runs what is queued on the main looper first, so a toast posted just before is counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
