/*
 * Handles the answer to the game acceleration trial offer. A no shows the free-line notice; a yes
 * starts a VIP trial and passes its outcome to GameEnableAfterTrialListener.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.SpeedUtil;

class GameEnableTrialListener extends SpeedUtil.OnCompleteListener {
    final HomeFragment fragment;
    GameEnableTrialListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onComplete(boolean isYes) {
        if (!isYes) {
            String str = SpeedUtil.getLangString("免费线路不稳定, 无法加速游戏", "Free lines is unstable and can't accelerate the game.");
            SpeedUtil.showInfoDialog(fragment.mainActivity, str, "freeEnableGameTips", str, null);
        } else {
            fragment.startVipTrial(new GameEnableAfterTrialListener(this));
        }
    }
}
