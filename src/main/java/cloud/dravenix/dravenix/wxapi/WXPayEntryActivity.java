package cloud.dravenix.dravenix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.utils.Constants;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with the result of a WeChat Pay request.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static SpeedUtil.OnCompleteListener payListener;

    /**
     * Asks WeChat to pay the server's prepay order; onComplete gets true only when WeChat reports
     * the payment done. The server reply carries the prepay id alone (no partner id or sign), so
     * WeChat may refuse the request, which reports false.
     */
    public static void startWxpay(Activity activity, String prepayid, SpeedUtil.OnCompleteListener onComplete) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Constants.WX_APP_ID, true);
        api.registerApp(Constants.WX_APP_ID);
        PayReq req = new PayReq();
        req.appId = Constants.WX_APP_ID;
        req.prepayId = prepayid;
        req.packageValue = "Sign=WXPay";
        payListener = onComplete;
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            payListener = null;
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
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payListener != null) {
            SpeedUtil.OnCompleteListener listener = payListener;
            payListener = null;
            listener.onComplete(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        finish();
    }
}
