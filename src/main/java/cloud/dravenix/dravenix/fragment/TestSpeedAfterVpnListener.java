/*
 * Runs when the VPN start begun for a speed test ends. It does nothing unless the VPN is up and
 * the limit is at least 5120 kbps; then it opens the speed test.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;

class TestSpeedAfterVpnListener extends SpeedUtil.OnCompleteListener {
    final StartVpnTestSpeedListener parent;
    TestSpeedAfterVpnListener(final StartVpnTestSpeedListener parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(boolean isYes) {
        if (SpeedDriver.getUserInfoLong("limitkbps") < 5 * 1024 || !DraveNixService.isVpnStarted()) return;
        SpeedUtil.startTestSpeed(parent.fragment.mainActivity, null);
    }
}
