/*
 * Handles the answer to the trial offer on the speed test button. A no shows the free-line test
 * notice; a yes starts a VIP trial whose result TestSpeedAfterVipTrialListener checks.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.SpeedUtil;

class VipTrialTestSpeedListener extends SpeedUtil.OnCompleteListener {
    final HomeFragment fragment;
    VipTrialTestSpeedListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onComplete(boolean isYes) {
        if (!isYes) {
            String str = SpeedUtil.getLangString("免费线路不稳定, 无法测速", "Free lines is unstable and can't test the speed.");
            SpeedUtil.showInfoDialog(fragment.mainActivity, str, "freeTestSpeedTips", str, null);
        } else {
            fragment.startVipTrial(new TestSpeedAfterVipTrialListener(this));
        }
    }
}
