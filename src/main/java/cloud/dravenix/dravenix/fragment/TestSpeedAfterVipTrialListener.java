/*
 * Runs after a VIP trial started from the speed test button. It starts the test only when the
 * limit reaches 5120 kbps and the VPN is running, and otherwise shows the free-line test notice.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;

class TestSpeedAfterVipTrialListener extends SpeedUtil.OnCompleteListener {
    final VipTrialTestSpeedListener parent;
    TestSpeedAfterVipTrialListener(final VipTrialTestSpeedListener parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(boolean isYes) {
        // The VPN check matters because a trial can finish with the VPN still off, for example
        // after a refused permission.
        if (SpeedDriver.getUserInfoLong("limitkbps") >= 5 * 1024 && DraveNixService.isVpnStarted()) {
            SpeedUtil.startTestSpeed(parent.fragment.mainActivity, null);
        } else {
            String str = SpeedUtil.getLangString("免费线路不稳定, 无法测速", "Free lines is unstable and can't test the speed.");
            SpeedUtil.showInfoDialog(parent.fragment.mainActivity, str, "freeTestSpeedTips", str, null);
        }
    }
}
