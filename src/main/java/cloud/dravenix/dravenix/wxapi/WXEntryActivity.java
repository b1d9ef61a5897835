/*
 * Starts a WeChat sign-in and receives WeChat's answer. wechatLogin keeps the caller's listener in
 * a static field, because WeChat later launches a fresh instance of this activity with the
 * response. That instance passes its intent to the SDK, which calls onReq or onResp. onResp takes
 * and clears the listener. On success it exchanges the returned code over HTTP for the openid and
 * access token. Each path through handle ends by finishing the activity.
 */
package cloud.dravenix.dravenix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.utils.Constants;
import cloud.dravenix.dravenix.utils.HttpUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Started by WeChat with the answer to a login (or share) request. A login answer carries a code,
 * which is exchanged here for the openid and access token the callers need.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Holds at most one pending login; a second wechatLogin replaces it, and the first caller is
     * never called back.
     */
    private static SpeedUtil.OnCompleteListener loginListener;

    /**
     * Asks WeChat to sign in; onComplete gets true with results "openid" and "access_token", or
     * false when WeChat is missing, refuses, or the user cancels.
     */
    public static void wechatLogin(Activity activity, SpeedUtil.OnCompleteListener onComplete) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "dravenix_login";
        loginListener = onComplete;
        // Short-circuits, so sendReq is skipped when WeChat is absent. The listener is cleared
        // first, so a later response cannot report a second time.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            loginListener = null;
            onComplete.onComplete(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest launch when the running instance is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        // An intent the SDK does not recognise closes the screen at once.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other responses, and responses with no login pending, only close the screen.
        if (resp instanceof SendAuth.Resp && loginListener != null) {
            SpeedUtil.OnCompleteListener listener = loginListener;
            loginListener = null;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Static and independent of the activity, so the HTTP callback still works after
                // finish below.
                getAccessToken(((SendAuth.Resp) resp).code, listener);
            } else {
                listener.onComplete(false);
            }
        }
        finish();
    }

    private static void getAccessToken(String code, final SpeedUtil.OnCompleteListener listener) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + Constants.WX_APP_ID
                + "&secret=" + Constants.WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        new HttpUtils().get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                try {
                    // A missing openid or access_token field throws, which reports false.
                    JSONObject json = new JSONObject(body);
                    listener.putResult("openid", json.getString("openid"));
                    listener.putResult("access_token", json.getString("access_token"));
                    listener.onComplete(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onComplete(false);
                }
            }

            @Override
            public void onError(String message) {
                listener.onComplete(false);
            }
        });
    }
}
