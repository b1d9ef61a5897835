/*
 * Handles the answer to the post-trial speed test offer: a yes opens the speed test and a no does
 * nothing.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.SpeedUtil;

class TrialVipTestSpeedListener extends SpeedUtil.OnCompleteListener {
    final TrialVipStartedListener parent;
    TrialVipTestSpeedListener(final TrialVipStartedListener parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(boolean isYes) {
        if (!isYes) return;
        SpeedUtil.startTestSpeed(parent.fragment.mainActivity, null);
    }
}
