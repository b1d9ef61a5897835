/*
 * Drives the scanner screen reached from the My tab in three ways. It hands decoded text straight
 * to the scanner view's private callback, it feeds a generated PNG through the album picker's
 * result path, and it answers the storage permission request by hand. Each login code comes from
 * the server through ServiceInterface.getQRCode, so the scanner sees a code that exists. The main
 * activity is kept in a field, so the app boots once per test and later openScanner calls only tap
 * the scan row again.
 */
package cloud.dravenix.dravenix.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.host.App;
import cloud.dravenix.dravenix.utils.ServiceInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huantansheng.easyphotos.AlbumActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Scanning a QR code on the My tab: from the camera's decoder, and from a picture in the album. */
@RunWith(RobolectricTestRunner.class)
public class QRcodeScanTest {
    private final App app = new App();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Null until the first openScanner call; after that, the same main screen hosts every scanner
     * the test opens.
     */
    private MainActivity main;

    @Test
    public void scannedLoginCodeSignsTheOtherDeviceIn() throws Exception {
        QRcodeActivity qr = openScanner();
        // An empty result is not a recognised code, so the screen shows a toast and stays open for
        // the camera to keep trying.
        decoded(qr, "");
        assertEquals("Unrecognized QR code", App.toast());
        assertFalse(qr.isFinishing());

        // A code with the login prefix but an id the server does not know still closes the
        // scanner; the failure then arrives as a network error toast.
        decoded(qr, "qrlogin:unknown");
        assertTrue(qr.isFinishing());
        assertEquals("Network error, please try later.", App.toast());

        qr = openScanner();
        String url = loginUrl();
        // The count is taken before the two identical frames, so the test can show that neither
        // frame adds a toast while the first one closes the screen and opens the login dialog.
        int toasts = ShadowToast.shownToastCount();
        decoded(qr, url);
        decoded(qr, url); // the next frame still sees the code
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(qr.isFinishing());
        assertEquals("QR login", App.text(App.dialog().getWindow().getDecorView(), R.id.info_title));
    }

    @Test
    public void qrCodeInAnAlbumPictureIsRead() throws Exception {
        // Both storage permissions are granted up front, so the album tap goes straight to the
        // picker instead of asking.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        QRcodeActivity qr = openScanner();
        // An all-white image holds no code, so the screen reports it and the scanner stays open
        // for another try.
        pick(qr, picture("blank.png", null));
        assertEquals("No QR code found in the picture", App.toast());
        assertFalse(qr.isFinishing());

        pick(qr, picture("code.png", loginUrl()));
        assertTrue(qr.isFinishing());
        assertEquals("QR login", App.text(App.dialog().getWindow().getDecorView(), R.id.info_title));
    }

    @Test
    public void albumWaitsForBothStoragePermissions() throws Exception {
        QRcodeActivity qr = openScanner();
        // assertArrayEquals checks order too, so this write-then-read order must match the order
        // the screen requests the permissions in.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        qr.findViewById(R.id.menu_edit).performClick();
        assertArrayEquals(storage, shadowOf(qr).getLastRequestedPermission().requestedPermissions);
        shadowOf(context).getNextStartedActivity(); // the system's permission dialog
        // The user allows the first and refuses the second: the album stays closed.
        shadowOf(context).grantPermissions(storage[0]);
        // The shadow is updated before the callback is delivered, so a permission check inside the
        // callback sees the first permission as granted and the second as denied.
        qr.onRequestPermissionsResult(10012, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(context).getNextStartedActivity());
        // The next tap asks for the refused one only.
        qr.findViewById(R.id.menu_edit).performClick();
        // Only the refused permission is requested again, which shows the screen checks each
        // permission on its own rather than repeating the pair.
        assertArrayEquals(new String[]{storage[1]}, shadowOf(qr).getLastRequestedPermission().requestedPermissions);
    }

    private QRcodeActivity openScanner() throws Exception {
        if (main == null) {
            main = app.home();
            app.tap(R.id.menu_my);
        }
        Thread.sleep(1100); // past the tab's double-tap guard, which reads the wall clock
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        // If the scan row opens anything other than the scanner, the cast throws at this line
        // instead of failing later.
        return (QRcodeActivity) app.click(main.findViewById(R.id.my_scan));
    }

    /** What the camera's decoder hands the screen when it reads a code. */
    private void decoded(QRcodeActivity qr, String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) qr.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // BarcodeView keeps the screen's callback in a private field named callback. Reading that
        // field by reflection lets the test deliver a result without a camera frame. If a library
        // upgrade renames the field, getDeclaredField throws.
        Field f = BarcodeView.class.getDeclaredField("callback");
        f.setAccessible(true);
        ((BarcodeCallback) f.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // The one-second settle gives work posted by the callback, such as the toast or the login
        // dialog, time to run before the assertions.
        app.settle(Duration.ofSeconds(1));
    }

    /** The album tap, the album stand-in answered with a file, and its result back to the scanner. */
    private void pick(QRcodeActivity qr, File picture) throws Exception {
        qr.findViewById(R.id.menu_edit).performClick();
        // The album tap starts AlbumActivity. The test builds that activity from the intent,
        // answers its own picker request with the file's Uri, then passes AlbumActivity's result
        // code and data back to the scanner as the reply to the first intent.
        Intent albumIntent = shadowOf(context).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        shadowOf(qr).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        int toasts = ShadowToast.shownToastCount();
        // The loop polls up to 100 times at 50 ms each, about five seconds. It stops as soon as a
        // new toast appears or the scanner finishes, since either one marks the decoder's answer.
        // Idling the main looper on each pass runs whatever the worker posted back.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts && !qr.isFinishing(); i++) {
            Thread.sleep(50); // the picture is decoded on an io thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.settle(Duration.ofSeconds(1));
    }

    private File picture(String name, String text) throws Exception {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // QRCodeWriter fills a 300 by 300 matrix with the code. With null text, m stays null and
        // every pixel is white, which gives a picture with no code in it.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++)
                img.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
        File file = new File(context.getCacheDir(), name);
        ImageIO.write(img, "png", file);
        return file;
    }

    /** The code a second device's login screen shows, from the server. */
    private String loginUrl() throws Exception {
        // onComplete is left empty because the result is read after the settle; getResult then
        // pulls the loginurl value from the listener.
        SpeedUtil.OnCompleteListener login = new SpeedUtil.OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
            }
        };
        ServiceInterface.getQRCode(context, login);
        // The 100 ms settle lets the server reply reach the listener before loginurl is read.
        app.settle(Duration.ofMillis(100));
        return login.getResult("loginurl");
    }
}
