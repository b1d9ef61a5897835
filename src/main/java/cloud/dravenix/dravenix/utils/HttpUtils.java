/*
 * get starts a new thread for each call, reads the whole body into memory and hands the result to
 * post. post always switches to the main-thread handler before calling onSuccess or onError. Each
 * outcome, whether a non-200 status, a full read or an exception, ends in one post call.
 */
package cloud.dravenix.dravenix.utils;

import cloud.dravenix.dravenix.UtransmitApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET on a worker thread; the callback runs on the main thread.
 */
public class HttpUtils {

    public interface HttpCallback {
        void onSuccess(String body);

        void onError(String message);
    }

    public void get(final String url, final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any status other than 200, other 2xx codes included, counts as failure and
                    // is reported as text such as "response code=404".
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        connection.disconnect();
                        post(callback, false, "response code=" + code);
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    // Reads in 4096-byte chunks until end of stream, so body size is bounded only
                    // by memory.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();
                    // Decodes the body as UTF-8 whatever charset the response declares.
                    post(callback, true, out.toString("UTF-8"));
                } catch (Exception e) {
                    // getMessage may be null; String.valueOf turns that into the text "null", so
                    // onError still gets a string.
                    post(callback, false, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Static, so the queued Runnable holds no reference to the HttpUtils instance; success picks
     * which callback method runs.
     */
    private static void post(final HttpCallback callback, final boolean success, final String text) {
        UtransmitApplication.getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onError(text);
                }
            }
        });
    }
}
