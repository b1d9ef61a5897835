/*
 * Builds a WeChat web-page share message, with a thumbnail made from the app icon, and sends it
 * through a static IWXAPI. getWXAPI must run before WxUrlShare because the send goes through the
 * api it stores. writeToSD writes the thumbnail file that WxUrlShare reads back; if the file is
 * missing, the message is simply sent without a thumbnail.
 */
package cloud.dravenix.dravenix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.utils.camare.ChoosePicUtil;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shares a web page to a WeChat chat or to Moments through the WeChat SDK.
 */
public class WXShareUtils {
    private static final String THUMB_NAME = "share_thumb.png";
    private static IWXAPI api;

    private static String thumbPath() {
        return FileUtils.getInnerFileDir(UIUtils.getContext()) + THUMB_NAME;
    }

    /**
     * Writes the share thumbnail (the app icon) to the app's files, once.
     */
    public static void writeToSD() {
        // The icon is written only the first time; later calls keep the file that is already
        // there.
        if (new File(thumbPath()).exists()) {
            return;
        }
        Bitmap icon = BitmapFactory.decodeResource(UIUtils.getContext().getResources(), R.mipmap.ic_launcher);
        ChoosePicUtil.saveImage(thumbPath(), icon);
    }

    public static void getWXAPI(Context context) {
        // Registering the app id on the created api lets WeChat accept the requests sent through
        // it.
        api = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
    }

    /**
     * Shares url with title and description; scene 0 = a chat, 1 = Moments.
     */
    public static void WxUrlShare(Context context, String title, String description, String url, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = ChoosePicUtil.getLoacalBitmap(thumbPath());
        if (thumb != null) {
            // The stored image is scaled to 120 by 120 px before it is attached as the thumbnail.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time-based tag makes each request distinct: "webpage" followed by the current
        // millisecond count.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than 0 goes to Moments, not only 1.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }
}
