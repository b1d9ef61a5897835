/*
 * Logs a visitor out through Settings to reach the login screen, then tries the other sign-in
 * ways. The QR test decodes the bitmap on screen with ZXing and passes the URL to the My tab
 * fragment, which approves it as the scanning client. The login screen must stay open until that
 * happens. Two sign-in buttons whose apps are not installed must leave the screen usable. A
 * visitor sign-in must show the wait view, then finish the screen with the visitor status and user
 * id cached.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.fragment.MyInfoFragment;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login by QR code, by WeChat or QQ (not installed here), or as a visitor. */
@RunWith(RobolectricTestRunner.class)
public class LoginOtherWaysTest {
    private final App app = new App();

    /** Home as a visitor, then Settings -> log out: the login screen. */
    private Activity loggedOut() throws Exception {
        app.home();
        app.tapDialog(R.id.info_ok);
        app.tap(R.id.menu_my);
        app.tap(R.id.my_setting);
        return app.tap(R.id.tv_logout);
    }

    @Test
    public void qrCodeWaitsUntilASignedInClientScansIt() throws Exception {
        Activity login = loggedOut();
        // Three seconds pass with nobody scanning, and the login screen must still be open.
        app.settle(Duration.ofSeconds(3));
        assertFalse(login.isFinishing());

        // What the scanning phone reads from the screen.
        Bitmap qr = ((BitmapDrawable) ((ImageView) login.findViewById(R.id.login_ivqrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The pixels are copied into an ARGB array for ZXing's RGBLuminanceSource.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The engine still holds the signed-in account, which approves as the scanning client.
        MyInfoFragment.myinfoFragmet.qrcode(url);
        app.settle(Duration.ofSeconds(1));

        // An approved scan shows a dialog titled "QR login", finishes the login screen and caches
        // user 100001 as logged in.
        assertTrue(App.texts(App.dialog().getWindow().getDecorView()).contains("QR login"));
        assertTrue(login.isFinishing());
        assertEquals("100001", CacheUtil.getStringData("userId", ""));
        assertFalse(CacheUtil.getBooleanData("islogout", true));
    }

    @Test
    public void weChatAndQqNotInstalledLeaveTheScreenUsable() throws Exception {
        Activity login = loggedOut();
        app.tap(R.id.btn_wechat);
        // After the btn_wechat tap the wait view stays hidden, so the screen is not blocked.
        assertEquals(View.GONE, login.findViewById(R.id.login_wait).getVisibility());
        app.tap(R.id.btn_qq);
        // btn_qq shows the no_install_qq string as a toast instead.
        assertEquals(login.getString(R.string.no_install_qq), App.toast());
        assertEquals(View.GONE, login.findViewById(R.id.login_wait).getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void visitorSignsInWithTheDevice() throws Exception {
        Activity login = loggedOut();
        // Clicked directly: the wait view is visible right after the click, and the login finishes
        // only after the settle below.
        login.findViewById(R.id.btn_visitor).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_wait).getVisibility());
        app.settle(Duration.ofSeconds(1));
        assertTrue(login.isFinishing());
        // Visitor sign-in is cached as loginStatus "visitor" with user id 100001.
        assertEquals("visitor", CacheUtil.getStringData("loginStatus", ""));
        assertEquals("100001", CacheUtil.getStringData("userId", ""));
    }
}
