package cloud.dravenix.dravenix.utils.camare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * Reads and writes local image files.
 */
public class ChoosePicUtil {

    /**
     * The image at path, or null when it cannot be read.
     */
    public static Bitmap getLoacalBitmap(String path) {
        // decodeFile yields null for a missing or undecodable file.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Saves the bitmap as a PNG at path.
     */
    public static void saveImage(String path, Bitmap bitmap) {
        // Failures are only logged, and the caller is not told.
        try {
            FileOutputStream out = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
