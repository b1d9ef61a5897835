/*
 * Handles the answer to the start-VPN-to-test prompt. A yes starts the VPN and chains
 * TestSpeedAfterVpnListener to run the test.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.SpeedUtil;

class StartVpnTestSpeedListener extends SpeedUtil.OnCompleteListener {
    final HomeFragment fragment;
    StartVpnTestSpeedListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onComplete(boolean isYes) {
        if (!isYes) return;
        fragment.startVpn(new TestSpeedAfterVpnListener(this));
    }
}
