/*
 * Callback for the coupon dialog opened from the game acceleration button. When the dialog closes,
 * it re-reads the speed limit and either enables game acceleration and redraws its icon, or shows
 * the free-line notice.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;

class GameEnableCouponListener extends SpeedUtil.OnCompleteListener {
    final HomeFragment fragment;
    GameEnableCouponListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onComplete(boolean isYes) {
        // Whatever the user chose in the dialog, only a limit of at least 5120 kbps enables the
        // flag.
        if (SpeedDriver.getUserInfoLong("limitkbps") >= 5 * 1024) {
            SpeedDriver.setUserParamLong("wangzheEnable", 1);
            fragment.showWangzheStatus();
            SpeedUtil.showTips(fragment.mainActivity, SpeedUtil.getLangString("开启王者荣耀游戏加速", "Turn on 王者荣耀 acceleration"));
        } else {
            String str = SpeedUtil.getLangString("免费线路不稳定, 无法加速游戏", "Free lines is unstable and can't accelerate the game.");
            SpeedUtil.showInfoDialog(fragment.mainActivity, str, "freeEnableGameTips", str, null);
        }
    }
}
