/*
 * Completion callback for the power button's startVpn call. When the start chain ends, users below
 * the 5120 kbps VIP limit get the free-line congestion notice.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;

class StartVpnFreeLineTipsListener extends SpeedUtil.OnCompleteListener {
    final HomeFragment fragment;
    StartVpnFreeLineTipsListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onComplete(boolean isYes) {
        // isYes is not read, so the notice is shown after a failed start as well.
        if (SpeedDriver.getUserInfoLong("limitkbps") < 5 * 1024) {
            String str = SpeedUtil.getLangString("免费线路拥挤, 不适合传输大码流媒体数据", "Free lines is congestion, not suitable for transmission of large stream media data.");
            SpeedUtil.showInfoDialog(fragment.mainActivity, str, "freeStartVpnTips", str, null);
        }
    }
}
