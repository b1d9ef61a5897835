/*
 * Callback for the coupon dialog opened from the speed test button. When it closes, the test
 * starts only with a VIP-level limit and a running VPN; otherwise the free-line test notice is
 * shown.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;

class TestSpeedCouponListener extends SpeedUtil.OnCompleteListener {
    final HomeFragment fragment;
    TestSpeedCouponListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onComplete(boolean isYes) {
        // isYes is ignored, and both the limit and the VPN state are read fresh at this point.
        if (SpeedDriver.getUserInfoLong("limitkbps") < 5 * 1024 || !DraveNixService.isVpnStarted()) {
            String str = SpeedUtil.getLangString("免费线路不稳定, 无法测速", "Free lines is unstable and can't test the speed.");
            SpeedUtil.showInfoDialog(fragment.mainActivity, str, "freeTestSpeedTips", str, null);
        } else {
            SpeedUtil.startTestSpeed(fragment.mainActivity, null);
        }
    }
}
