/*
 * Callback for the trial button. After a successful trial start it redraws the trial banner and,
 * only the first time as tracked by the vipTrialTestSpeed user param, offers a speed test.
 */
package cloud.dravenix.dravenix.fragment;

import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;

class TrialVipStartedListener extends SpeedUtil.OnCompleteListener {
    final HomeFragment fragment;
    TrialVipStartedListener(final HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onComplete(boolean isYes) {
        if (!isYes) return;
        fragment.showTrialInfo();
        // 测速提示只显示一次
        if (SpeedDriver.getUserParamLong("vipTrialTestSpeed", 0) != 0) return;
        // The param is set before the dialog opens, so the offer is not repeated even if the user
        // cancels it.
        SpeedDriver.setUserParamLong("vipTrialTestSpeed", 1);
        SpeedUtil.showYesNoDialog(fragment.mainActivity,
                SpeedUtil.getLangString("试用VIP线路", "VIP trial line"),
                SpeedUtil.getLangString("已经为大人开启试用VIP线路啦！现在去测一下网速吧？", "VIP trial line has been opened for you. Now testing the network?"),
                SpeedUtil.getLangString("开始测速", "Start test"),
                SpeedUtil.getLangString("下次再说", "Cancel"),
                new TrialVipTestSpeedListener(this));
    }
}
