package cloud.dravenix.dravenix.widget.zxing;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * The image engine handed to EasyPhotos' album (QRcodeActivity), one instance for the app.
 * The album used here is the system's picker, which loads the pictures itself, so EasyPhotos
 * asks nothing of the engine.
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Created on the first call; every later call returns that same object.
     */
    public static GlideEngine getInstance() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
