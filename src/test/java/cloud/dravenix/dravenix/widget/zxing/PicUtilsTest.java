/*
 * Writes a QR code generated by ZXing to a PNG file and checks that PicUtils.scanningImage reads
 * back the text encoded in it. It also checks that the method returns null for a plain black
 * picture that holds no code.
 */
package cloud.dravenix.dravenix.widget.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** QRcodeActivity reads the QR code of a picture chosen from the album with PicUtils. */
@RunWith(RobolectricTestRunner.class)
public class PicUtilsTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void findsTheTextOfAQrCodeInAPicture() throws Exception {
        // The 300 by 300 matrix includes ZXing's quiet zone around the code, which a reader needs
        // in order to find it.
        BitMatrix m = new QRCodeWriter().encode("dravenix:login:4f2a", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set modules become black and all others white, so the picture has full contrast.
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // TemporaryFolder deletes both files once the test ends.
        File qr = dir.newFile("qr.png");
        ImageIO.write(img, "png", qr);
        assertEquals("dravenix:login:4f2a", PicUtils.scanningImage(qr.getPath()).getText());

        File blank = dir.newFile("blank.png");
        // A new TYPE_INT_RGB image is all black, so there is no code to find.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", blank);
        assertNull(PicUtils.scanningImage(blank.getPath()));
    }
}
