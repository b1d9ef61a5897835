/*
 * Opens the promotion screen from the My tab, decodes its QR image back into text and compares it
 * with the share link built from the current user id. It then opens the share dialog twice: once
 * through the option whose app is absent, and once through copy link. Each path must close the
 * dialog.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.host.App;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share and invite: the QR code of the user's share link, and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class PromotionShareTest {
    private final App app = new App();
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void qrCodeCarriesTheShareLinkAndTheSheetCopies() throws Exception {
        app.home();
        app.tap(R.id.menu_my);
        Activity promotion = app.tap(R.id.my_promotion_ll);
        assertTrue(promotion instanceof PromotionActivity);
        // The drawable is unwrapped to its bitmap and its pixels are copied with a stride equal to
        // the width, so RGBLuminanceSource sees the same grid the screen drew. HybridBinarizer
        // then turns that grid into black and white for QRCodeReader.
        Bitmap qr = ((BitmapDrawable) ((ImageView) promotion.findViewById(R.id.promotion_iv_code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        String id = SpeedDriver.getUserInfoString("userid"); // a visitor is named by the id
        // The id appears twice because a visitor's name is its id; ch and gd are empty and sr is
        // 0. A change in the order of the query parameters breaks this exact comparison.
        assertEquals("https://vpn-app.example/share?id=" + id + "&nm=" + id + "&ch=&sr=0&gd=", link);

        app.tap(R.id.promotion_share_btn);
        app.tapDialog(R.id.ll_wx); // WeChat is not installed here: nothing opens
        assertNull(App.dialog());
        // getNextStartedActivity returns null when nothing was started, so the first share option
        // launched no activity at all.
        assertNull(shadowOf(context).getNextStartedActivity());

        app.tap(R.id.promotion_share_btn);
        app.tapDialog(R.id.ll_link);
        assertEquals("Link copied", App.toast());
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Link copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(App.dialog());
    }
}
