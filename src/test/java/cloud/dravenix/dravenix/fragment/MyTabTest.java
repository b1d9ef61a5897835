/*
 * Walks the My tab through several cases: the visitor header, and a banner fed from a picture
 * placed on disk. It also covers the shortcut to the store tab, the settings, FAQ and rating
 * entries, and binding a phone number through settings. The tests move through the real screens
 * with app.tap, and read started activities and intents from Robolectric's application shadow.
 * Some waits use real sleeps because the code under test reads the wall clock.
 */
package cloud.dravenix.dravenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.activity.PrivateServiceActivity;
import cloud.dravenix.dravenix.activity.SettingActivity;
import cloud.dravenix.dravenix.host.App;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The My tab: its header (visitor, phone account) and banner, the become-VIP shortcut, settings, FAQ and rating. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
    private final App app = new App();

    @Test
    public void headerShowsTheVisitorAndTheBannerAdvances() throws Exception {
        // The server holds the first banner picture only; MainActivity downloads it at start.
        File files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "speeddriver-server/files");
        files.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(files, "banner01.png"))) {
            // A 37×19 PNG is written so the downloaded picture can be recognised later by its
            // 37-pixel width.
            Bitmap.createBitmap(37, 19, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = app.home();
        app.tap(R.id.menu_my);

        String id = SpeedDriver.getUserInfoString("userid");
        assertEquals("ID: " + id, App.text(main.getWindow().getDecorView(), R.id.my_username));
        // For a visitor the separate id line is hidden and the id is shown in the username line
        // instead.
        assertEquals(View.GONE, main.findViewById(R.id.my_id).getVisibility());
        assertEquals("Become VIP", App.text(main.getWindow().getDecorView(), R.id.my_vip_level));

        ViewPager banner = main.findViewById(R.id.my_promotion_ad);
        assertEquals(3, banner.getAdapter().getCount());
        // The banner timer runs on wall time: its first tick moves to the second picture.
        for (int i = 0; i < 60 && banner.getCurrentItem() == 0; i++) {
            Thread.sleep(50);
            app.settle(Duration.ofMillis(50));
        }
        assertEquals(1, banner.getCurrentItem());
        int downloaded = 0;
        for (int i = 0; i < banner.getChildCount(); i++) {
            ImageView iv = banner.getChildAt(i).findViewById(R.id.ads_iv);
            // A page counts as downloaded only if it holds a bitmap 37 pixels wide, the file
            // written above.
            if (iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 37)
                downloaded++;
        }
        assertEquals(3, banner.getChildCount());
        assertEquals(1, downloaded);
    }

    @Test
    public void becomeVipOpensTheStoreTab() throws Exception {
        MainActivity main = app.home();
        app.tap(R.id.menu_my);
        app.tap(R.id.my_vip_level);
        assertTrue(main.findViewById(R.id.menu_store_iv).isSelected());
        assertTrue(!main.findViewById(R.id.menu_my_iv).isSelected());
    }

    @Test
    public void settingsOpensOnlyTheSettingsScreen() throws Exception {
        app.home();
        app.tap(R.id.menu_my);
        assertTrue(app.tap(R.id.my_setting) instanceof SettingActivity);
        // No further activity is queued after the settings screen, so the tap started exactly one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void faqShowsTheQuestionsInBold() throws Exception {
        app.home();
        app.tap(R.id.menu_my);
        Activity faq = app.tap(R.id.my_faq);
        assertTrue(faq instanceof PrivateServiceActivity);
        assertEquals("FAQ", App.text(faq.getWindow().getDecorView(), R.id.tv_title));
        Spanned text = (Spanned) ((TextView) faq.findViewById(R.id.tv_ps_text)).getText();
        // Six bold spans are expected in the page text, and the text must open with the FAQ
        // heading.
        assertEquals(6, text.getSpans(0, text.length(), StyleSpan.class).length);
        assertTrue(text.toString().startsWith("Frequently asked questions"));
    }

    @Test
    public void ratingOpensTheStoreOrSaysThereIsNone() throws Exception {
        app.home();
        app.tap(R.id.menu_my);
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        shadowApp.checkActivities(true); // no app on this host answers market://
        app.tap(R.id.my_good_praise);
        app.tapDialog(R.id.mark_give);
        // With no store resolving the market intent, rating falls back to a toast.
        assertEquals("No app store found", App.toast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cloud.dravenix.dravenix"));
        // Registering a resolver for the same market intent lets the second attempt launch it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        Thread.sleep(1100); // past the double-tap guard, which reads the wall clock
        app.tap(R.id.my_good_praise);
        // The dialog button is clicked directly. The started intent must carry the same market
        // uri, and the dialog must close.
        App.dialog().findViewById(R.id.mark_give).performClick();
        assertEquals(market.getData(), shadowApp.getNextStartedActivity().getData());
        assertNull(App.dialog());
        assertFalse(SpeedDriver.requestMark()); // confirmed: the stop-VPN prompt never comes back
    }

    @Test
    public void phoneAccountShowsItsMaskedNumberAndId() throws Exception { // bound on Settings, as a visitor does
        MainActivity main = app.home();
        app.tap(R.id.menu_my);
        app.tap(R.id.my_setting);
        Activity bind = app.tap(R.id.set_help);
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText("13812345678");
        app.tap(R.id.login_getcode);
        // The SMS helper returns the code sent to the number in full international form.
        String code = App.sms("phone:+8613812345678");
        assertNotNull(code);
        ((EditText) bind.findViewById(R.id.login_phone_code)).setText(code);
        app.tap(R.id.ib_login_go);
        Activity setting = app.top();
        assertTrue(setting instanceof SettingActivity); // bound: back on the settings
        setting.finish();
        app.settle(Duration.ofMillis(100));
        View root = main.getWindow().getDecorView();
        // The number is masked in the middle: country prefix and first three digits, four stars,
        // then the last four, so 13812345678 becomes +86138****5678.
        assertEquals("+86138****5678", App.text(root, R.id.my_username));
        assertEquals("ID: " + SpeedDriver.getUserInfoString("userid"), App.text(root, R.id.my_id));
        assertEquals(View.VISIBLE, root.findViewById(R.id.my_id).getVisibility());
    }
}
