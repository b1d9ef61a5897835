/*
 * Launch screen that closes at once when MainActivity.mainActivity is already set, and otherwise
 * waits 1500 ms before routing. When the user has not logged out and no loginStatus is cached, the
 * server is first asked whether this device is in use. In every case, a languageApp missing from
 * the cache (read as -1) shows the language dialog aimed at MainActivity, while a stored language
 * opens MainActivity directly and finishes this screen.
 */
package cloud.dravenix.dravenix.activity;

import android.os.Handler;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.DialogUtil;
import cloud.dravenix.dravenix.utils.ServiceInterface;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

public class StartActivity extends BaseComActivity {
    @Override
    protected void initView() {
        SpeedUtil.checkSpeedDriver(this);
        if (MainActivity.mainActivity != null) {
            finish();
        } else {
            setContentView(R.layout.activity_start);
            new Handler().postDelayed(() -> {
                boolean islogout = CacheUtil.getBooleanData("islogout", false);
                String loginStatus = CacheUtil.getStringData("loginStatus", "");
                if (!islogout && loginStatus.isEmpty()) {
                    // 查询设备在不在使用
                    ServiceInterface.checkDeviceInuse(new SpeedUtil.OnCompleteListener() {
                        @Override
                        public void onComplete(boolean success) {
                            // A false result leaves islogout unset, and routing continues the same
                            // way either way.
                            if (success) {
                                // The device belongs to an account, so the home screen asks for
                                // its login instead of signing in as a new visitor.
                                CacheUtil.cacheBooleanData("islogout", true);
                            }
                            int lan = CacheUtil.getIntData("languageApp", -1);
                            if (lan == -1) {
                                // In this branch the screen stays open while the dialog is shown.
                                DialogUtil.LanguageDialog(StartActivity.this, MainActivity.class);
                            } else {
                                startWithoutExtras(MainActivity.class);
                                finish();
                            }

                        }
                    });


                } else {
                    int lan = CacheUtil.getIntData("languageApp", -1);
                    if (lan == -1) {
                        DialogUtil.LanguageDialog(StartActivity.this, MainActivity.class);
                    } else {
                        startWithoutExtras(MainActivity.class);
                        finish();
                    }
                }
            }, 1500);
        }
    }
}
