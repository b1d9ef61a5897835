/*
 * Blocking image download: opens the connection with 6-second connect and read timeouts and
 * decodes the stream straight into a Bitmap.
 */
package cloud.dravenix.dravenix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageFactory {

    /**
     * Downloads the image at url; null on any failure. Must run off the main thread.
     */
    public static Bitmap getImageBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            InputStream in = connection.getInputStream();
            // decodeStream itself returns null for data it cannot decode, so a null result does
            // not always mean a network error.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            connection.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
