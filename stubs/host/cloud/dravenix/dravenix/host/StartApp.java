package cloud.dravenix.dravenix.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone's launcher would, with Robolectric as the host, then prints the screen
 * on top with its visible texts and writes its picture to target/start.png. Run by the README's
 * start command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity top = new Host().launch();
        Dialog dialog = Host.dialog();
        System.out.println("Screen: " + top.getClass().getName());
        System.out.println("Texts: " + Host.texts(top.getWindow().getDecorView()));
        if (dialog != null) {
            System.out.println("Dialog texts: " + Host.texts(dialog.getWindow().getDecorView()));
        }
        DisplayMetrics metrics = top.getResources().getDisplayMetrics();
        Bitmap picture = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        draw(top.getWindow().getDecorView(), canvas, metrics);
        if (dialog != null) {
            canvas.drawColor(0x66000000);
            draw(dialog.getWindow().getDecorView(), canvas, metrics);
        }
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static void draw(View root, Canvas canvas, DisplayMetrics metrics) {
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        int save = canvas.save();
        canvas.translate((metrics.widthPixels - root.getWidth()) / 2f, (metrics.heightPixels - root.getHeight()) / 2f);
        root.draw(canvas);
        canvas.restoreToCount(save);
    }
}
