/*
 * Runs after a VIP trial is requested from the game acceleration prompt. It turns the game
 * acceleration flag on only when the account's speed limit now reaches the VIP level.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;

class GameEnableAfterTrialListener extends SpeedUtil.OnCompleteListener {
    final GameEnableTrialListener parent;
    GameEnableAfterTrialListener(final GameEnableTrialListener parent) {
        this.parent = parent;
    }
    @Override
    public void onComplete(boolean isYes) {
        // The flag passed in is not read. The 5 * 1024 = 5120 kbps cut-off is the one HomeFragment
        // uses, so an unsuccessful trial falls through to the free-line dialog.
        if (SpeedDriver.getUserInfoLong("limitkbps") >= 5 * 1024) {
            SpeedDriver.setUserParamLong("wangzheEnable", 1);
            parent.fragment.showWangzheStatus();
            SpeedUtil.showTips(parent.fragment.mainActivity, SpeedUtil.getLangString("开启王者荣耀游戏加速", "Turn on 王者荣耀 acceleration"));
        } else {
            String str = SpeedUtil.getLangString("免费线路不稳定, 无法加速游戏", "Free lines is unstable and can't accelerate the game.");
            SpeedUtil.showInfoDialog(parent.fragment.mainActivity, str, "freeEnableGameTips", str, null);
        }
    }
}
