package cloud.dravenix.dravenix.wxapi;

import android.app.Activity;

import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.utils.Constants;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with the result of a WeChat Pay request; it handles the intent as
 * WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    /**
     * Kept apart from the login listener, so a pay answer never consumes a waiting login callback.
     */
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
        // Stored before sendReq, because the answer arrives later through onResp.
        payListener = onComplete;
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            // Cleared so a stray later answer cannot report a second time.
            payListener = null;
            onComplete.onComplete(false);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // This override does not call WXEntryActivity's, so a login answer delivered here is
        // dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payListener != null) {
            SpeedUtil.OnCompleteListener listener = payListener;
            payListener = null;
            // A user cancel and a failure both give false.
            listener.onComplete(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        finish();
    }
}
