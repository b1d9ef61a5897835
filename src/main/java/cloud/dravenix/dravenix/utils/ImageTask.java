/*
 * Loads a bitmap from the constructor's imageUri through ImageFactory on a background thread. On
 * the main thread it then saves the bitmap as crop_<userId>.png in the inner file directory and
 * reports the outcome to the listener. Arguments passed to execute are ignored.
 */
package cloud.dravenix.dravenix.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.UtransmitApplication;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.utils.camare.ChoosePicUtil;

public class ImageTask extends AsyncTask<String, Bitmap, Bitmap> {

    String imageUri;
    Bitmap iconBitmap = null;
    SpeedUtil.OnCompleteListener onComplete;

    public ImageTask(String imageUri, SpeedUtil.OnCompleteListener onComplete) {
        this.imageUri = imageUri;
        this.onComplete = onComplete;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        iconBitmap = ImageFactory.getImageBitmap(imageUri);
        return iconBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        String userId = CacheUtil.getStringData("userId", "");
        String photoPath = FileUtils.getInnerFileDir(UIUtils.getContext()) + "/" + "crop_" + userId + ".png";
        if (null != iconBitmap) {
            ChoosePicUtil.saveImage(photoPath, iconBitmap);
        }
        if (onComplete != null) {
            // The callback is queued on the main handler, so it runs after onPostExecute returns.
            UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Reports whether a bitmap was loaded; the save's result is not checked.
                    onComplete.onComplete(iconBitmap != null);
                }
            });
        }
    }
}
