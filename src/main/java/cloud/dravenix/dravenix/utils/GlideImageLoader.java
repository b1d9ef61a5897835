/*
 * Implements the UnicornImageLoader interface by handing asynchronous loads to Glide and turning
 * each loaded Drawable into a Bitmap with ImageUtil.drawableToBitmap before giving it to the
 * caller's listener. Synchronous loading is not supported and returns null.
 */
package cloud.dravenix.dravenix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

public class GlideImageLoader implements UnicornImageLoader {

    private Context context;

    public GlideImageLoader(Context context) {
        // Keeps the application context so the loader holds no Activity, and Glide requests are
        // tied to the application rather than to a screen.
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(String url, int width, int height, final ImageLoaderListener listener) {
        // 未指定有效尺寸时按原图大小加载
        if (width <= 0 || height <= 0) {
            width = Target.SIZE_ORIGINAL;
            height = Target.SIZE_ORIGINAL;
        }

        Glide.with(context)
                .load(url)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onLoadFailed(e);
                        }
                        // Returning false lets Glide go on with its default handling of the
                        // failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            // The Bitmap is only built when a listener exists to receive it.
                            Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
                            listener.onLoadComplete(bitmap);
                        }
                        return false;
                    }
                })
                .into(width, height);
    }

    @Override
    public Bitmap loadImageSync(String url, int width, int height) {
        // Always null; callers must use loadImage.
        return null;
    }
}
