/*
 * Drives the home screen of the VPN client. Buttons are wired to SpeedDriver user params and
 * DraveNixService, the installed-app list is loaded on a worker thread, and a one-second timer
 * refreshes the status text, the trial countdown and the ongoing notification. Starting the VPN
 * and starting a VIP trial are callback chains: startVpn keeps its listener in
 * startVpn_onComplete, onActivityResult and startVpnNext1 run the prompts, and startVpnNext2 hands
 * the result back, while startVipTrial does the same through startVipTrial_OnComplete. The static
 * __onStopVpn and __onUserResult post server events to the main thread and route them to the live
 * instance in homeFragment. Server notifies wait in notifysBeans and are shown one at a time under
 * the showingNotify guard.
 */
package cloud.dravenix.dravenix.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.DraveNixService;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.UtransmitApplication;
import cloud.dravenix.dravenix.activity.AppChooseActivity;
import cloud.dravenix.dravenix.activity.LineChooseActivity;
import cloud.dravenix.dravenix.activity.LoginActivity;
import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.adapter.AppAdapter;
import cloud.dravenix.dravenix.adapter.IconAdapter;
import cloud.dravenix.dravenix.jsonbean.UserJson;
import cloud.dravenix.dravenix.service.NotificationReceiver;
import cloud.dravenix.dravenix.utils.CloseActivityWay;
import cloud.dravenix.dravenix.utils.DialogUtil;
import cloud.dravenix.dravenix.utils.FileUtils;
import cloud.dravenix.dravenix.utils.ParseJsonUtil;
import cloud.dravenix.dravenix.utils.ServiceInterface;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.cache.AppCache;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

// 首页，加速开关界面
public class HomeFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroy. While it is null, the static hooks drop their
     * events.
     */
    public static HomeFragment homeFragment = null;
    /**
     * True when the cached languageApp setting is 0. Here it picks between the Chinese and English
     * coupon info text.
     */
    public static boolean langChinese = true;
    /**
     * Sorted app list shared with the icon grid and AppChooseActivity. The scan thread's
     * main-thread post replaces it with a new list, and onDestroy sets it to null.
     */
    public static List<AppAdapter.AppData> appInfos = new ArrayList<>();

    Activity mainActivity;
    private View mainView;
    /**
     * Becomes true once a server user result carries a non-empty price list. After that, onResume
     * only asks the driver to refresh user info and makes no new startup call.
     */
    private boolean userStartuped = false;
    /**
     * Cleared in onPause. While it is false, the timer skips the user and trial text and
     * showNotify does not open any dialog.
     */
    private boolean activityResumed = true;

    /**
     * Pending server notifies, consumed from the front by showNotify. Null means they are not
     * loaded yet, so onUserResult fills the list only while it is null; the logout paths reset it
     * to null.
     */
    private List<UserJson.OutBean.NotifysBean> notifysBeans;
    /**
     * Drives the one-second refresh loop. Setting it to null in onDestroy is what makes the loop
     * stop at its next tick.
     */
    private Handler timerHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets vector drawables be loaded from resources through the compat layer.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mainActivity = this.getActivity();
        mainView = inflater.inflate(R.layout.fragment_activity_main, container, false);
        // Without an inflated view or a host activity, no listener is set and homeFragment keeps
        // its previous value.
        if (mainView == null || mainActivity == null) return null;
        // 保存自己，供静态方法使用
        homeFragment = this;
        // 当前语言是否中文
        langChinese = CacheUtil.getIntData("languageApp", 0) == 0;
        // 测速按钮
        mainView.findViewById(R.id.ll_test_speed).setOnClickListener(v -> {
            // 5120 kbps is the VIP cut-off used throughout this fragment. Below it the user gets a
            // trial offer when the driver allows one and a coupon otherwise, and never the speed
            // test directly.
            if (SpeedDriver.getUserInfoLong("limitkbps") >= 5120) {
                // A speed test needs a running VPN, so when the VPN is stopped the user is first
                // asked to start it.
                if (DraveNixService.isVpnStarted())
                    SpeedUtil.startTestSpeed(mainActivity, null);
                else {
                    SpeedUtil.showYesNoDialog(mainActivity,
                            SpeedUtil.getLangString("开启加速", "Start VPN"),
                            SpeedUtil.getLangString("开启加速后才能测速哦, 是否立即开启？", "Speed Test can only be carried out after VPN is started. Start VPN now?"),
                            SpeedUtil.getLangString("立即开启", "Start"),
                            SpeedUtil.getLangString("下次再说", "Cancel"),
                            new StartVpnTestSpeedListener(this));
                }
            } else if (SpeedDriver.isVipTrialEnable()) {
                // A yes starts a VIP trial, and TestSpeedAfterVipTrialListener then decides
                // whether the test can run.
                SpeedUtil.showYesNoDialog(mainActivity,
                        SpeedUtil.getLangString("试用VIP线路", "Trial VIP Line"),
                        SpeedUtil.getLangString("想要更快的网速？免费试用一下VIP线路吧~", "Want faster network speed? Trial VIP line for free."),
                        SpeedUtil.getLangString("立即试用", "Trial"),
                        SpeedUtil.getLangString("下次再说", "Cancel"),
                        new VipTrialTestSpeedListener(this));
            } else {
                // The reason testSpeed selects the test-specific wording inside showVipCoupon. The
                // listener re-checks the limit and VPN state when the coupon flow ends.
                showVipCoupon("testSpeed", new TestSpeedCouponListener(this));
            }
        });
        // 选择线路按钮
        mainView.findViewById(R.id.ll_select_line).setOnClickListener(v -> {
            Intent intent = new Intent(mainActivity, LineChooseActivity.class);
            mainActivity.startActivity(intent);
        });
        // 选择加速应用按钮
        mainView.findViewById(R.id.ll_select_app).setOnClickListener(v -> {
            // App selection is locked while the VPN runs. The icon grid and its caption below use
            // the same check.
            if (DraveNixService.isVpnStarted()) {
                SpeedUtil.showTips(mainActivity, SpeedUtil.getLangString("关闭加速后才能选择应用", "Turn off VPN before selecting apps."));
            } else {
                Intent intent = new Intent(mainActivity, AppChooseActivity.class);
                mainActivity.startActivity(intent);
            }
        });
        // 全局模式按钮
        mainView.findViewById(R.id.ll_global).setOnClickListener(v -> {
            // GlobalMode toggles between 0 and 1. showGlobalModeStatus then applies the new value
            // to the driver's proxy mode and the button, and the dialog key differs for each
            // direction.
            if (SpeedDriver.getUserParamLong("GlobalMode", 0) == 0) {
                SpeedDriver.setUserParamLong("GlobalMode", 1);
                showGlobalModeStatus();
                SpeedUtil.showInfoDialog(mainActivity,
                        SpeedUtil.getLangString("开启全局模式，所有网站默认通过中国区代理转发~", "In global mode, all websites are accelerated via China proxy."),
                        "globalOnTips",
                        SpeedUtil.getLangString("开启全局模式", "Switch to global mode"),
                        null);
            } else {
                SpeedDriver.setUserParamLong("GlobalMode", 0);
                showGlobalModeStatus();
                SpeedUtil.showInfoDialog(mainActivity,
                        SpeedUtil.getLangString("开启智能模式，仅访问中国区网站走加速通道~", "In smart mode, only websites in China are accelerated via China proxy."),
                        "globalOffTips",
                        SpeedUtil.getLangString("开启智能模式", "Switch to smart mode"),
                        null);
            }
        });
        // 省电模式按钮
        mainView.findViewById(R.id.ll_battery).setOnClickListener(v -> {
            // autoDisconnect toggles between 0 and 1 in the same way. showAutoDisconnectStatus
            // pushes the new value into the driver.
            if (SpeedDriver.getUserParamLong("autoDisconnect", 0) == 0) {
                SpeedDriver.setUserParamLong("autoDisconnect", 1);
                showAutoDisconnectStatus();
                SpeedUtil.showInfoDialog(mainActivity,
                        SpeedUtil.getLangString("开启省电模式，手机熄屏一段时间后会自动停止加速哦~", "In saving power mode, VPN will stop automatically after the screen is turned off for a period of time."),
                        "batteryOnTips",
                        SpeedUtil.getLangString("开启省电模式", "Tun on saving power mode"),
                        null);
            } else {
                SpeedDriver.setUserParamLong("autoDisconnect", 0);
                showAutoDisconnectStatus();
                SpeedUtil.showInfoDialog(mainActivity,
                        SpeedUtil.getLangString("手机息屏后，系统可能关闭SpeedCN网络权限。在手机管家里面将SpeedCN设置为允许后台运行可以避免断网哦~", "After the phone screen off, the system may close the DraveNix network. Please set DraveNix to allow background operation in the mobile phone manager."),
                        "batteryOffTips",
                        SpeedUtil.getLangString("关闭省电模式", "Tun off saving power mode"),
                        null);
            }
        });
        // 启动按钮
        mainView.findViewById(R.id.iv_start).setOnClickListener(v -> {
            // Stopping can also open a rating dialog when the driver asks for one. Starting shows
            // the free-line notice once the start chain ends.
            if (DraveNixService.isVpnStarted()) {
                stopVpn();
                if (SpeedDriver.requestMark()) DialogUtil.giveAMarkDialog(mainActivity, 1);
            } else startVpn(new StartVpnFreeLineTipsListener(this));
        });
        // 加速应用图标
        GridView iconGrid = mainView.findViewById(R.id.icon_grid);
        TextView iconText = mainView.findViewById(R.id.icon_text);
        // The adapter must exist before the scan thread starts, because that thread's main-thread
        // post calls iconAdapter.setApps.
        iconAdapter = new IconAdapter(mainActivity, iconGrid, iconText);
        iconGrid.setAdapter(iconAdapter);
        iconGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (DraveNixService.isVpnStarted()) {
                SpeedUtil.showTips(mainActivity, SpeedUtil.getLangString("关闭加速后才能选择应用", "Turn off VPN before selecting apps."));
            } else {
                Intent intent = new Intent(mainActivity, AppChooseActivity.class);
                mainActivity.startActivity(intent);
            }
        });
        iconText.setOnClickListener(v -> {
            if (DraveNixService.isVpnStarted()) {
                SpeedUtil.showTips(mainActivity, SpeedUtil.getLangString("关闭加速后才能选择应用", "Turn off VPN before selecting apps."));
            } else {
                Intent intent = new Intent(mainActivity, AppChooseActivity.class);
                mainActivity.startActivity(intent);
            }
        });
        // 游戏加速按钮
        mainView.findViewById(R.id.iv_game_wangzhe).setOnClickListener(v -> {
            // Turning the feature off needs no check. Turning it on needs the 5120 kbps limit;
            // otherwise the user gets the trial offer or the gameEnable coupon, and each of those
            // listeners re-checks the limit afterwards.
            if (SpeedDriver.getUserParamLong("wangzheEnable", 0) != 0) {
                SpeedDriver.setUserParamLong("wangzheEnable", 0);
                showWangzheStatus();
                SpeedUtil.showTips(mainActivity, SpeedUtil.getLangString("关闭王者荣耀游戏加速", "Turn off 王者荣耀 acceleration"));
            } else {
                if (SpeedDriver.getUserInfoLong("limitkbps") >= 5 * 1024) {
                    SpeedDriver.setUserParamLong("wangzheEnable", 1);
                    showWangzheStatus();
                    SpeedUtil.showTips(mainActivity, SpeedUtil.getLangString("开启王者荣耀游戏加速", "Turn on 王者荣耀 acceleration"));
                }
                else {
                    if (SpeedDriver.isVipTrialEnable()) {
                        SpeedUtil.showYesNoDialog(mainActivity,
                                SpeedUtil.getLangString("试用VIP线路", "Trial VIP Line"),
                                SpeedUtil.getLangString("游戏加速是VIP线路专享功能, 免费试用一下VIP线路吧?", "Game acceleration is a VIP line exclusive feature. Trial the VIP line for free?"),
                                SpeedUtil.getLangString("立即试用", "Trial VIP Line"),
                                SpeedUtil.getLangString("下次再说", "Cancel"),
                                new GameEnableTrialListener(this));
                    } else {
                        showVipCoupon("gameEnable", new GameEnableCouponListener(this));
                    }
                }
            }
        });
        // 游戏tips
        RelativeLayout layout = mainView.findViewById(R.id.rl_tips);
        // Tapping the tips panel hides it and stores gameTipsNoDisplay as 1, so later views start
        // with the panel gone and without a click listener.
        if (SpeedDriver.getUserParamLong("gameTipsNoDisplay", 0) == 1) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setOnClickListener(v -> {
                SpeedDriver.setUserParamLong("gameTipsNoDisplay", 1);
                layout.setVisibility(View.GONE);
            });
        }
        mainView.findViewById(R.id.ll_kefu).setOnClickListener(v -> {
            MainActivity.consultService();
        });
        mainView.findViewById(R.id.ll_trial_vip).setOnClickListener(v -> {
            // A trial that is already running is not restarted from this button.
            if (SpeedDriver.getTrialRemainSecs() > 0) return;
            startVipTrial(new TrialVipStartedListener(this));
        });
        // 获取已安装的应用列表
        new Thread(() -> {
            // The package scan runs off the main thread. Results are built in two local maps and
            // handed to the main thread in a single post, so no shared state is touched from this
            // thread.
            Map<String, AppAdapter.AppData> appsByLabel = new HashMap<>();
            Map<String, AppAdapter.AppData> appsByPackage = new HashMap<>();
            List<PackageInfo> packages = null;
            PackageManager packageManager=mainActivity.getPackageManager();
            if (packageManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                else
                    packages = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                // appsByPackage is keyed by package name so the saved selection can be matched
                // later. appsByLabel is keyed by label for sorting.
                for (PackageInfo packageInfo : packages) {
                    // 过滤掉系统app 和 DraveNix 和 重复的
                    if ((packageInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)
                        continue;
                    // Any package whose name contains the app's own package name is skipped, not
                    // only an exact match.
                    if (packageInfo.packageName.contains("cloud.dravenix.dravenix"))
                        continue;
                    // A package seen twice keeps only its first entry.
                    if (appsByPackage.containsKey(packageInfo.packageName))
                        continue;
                    AppAdapter.AppData appInfo = new AppAdapter.AppData(
                            packageInfo.applicationInfo.loadLabel(packageManager).toString(),
                            packageInfo.packageName,
                            packageInfo.applicationInfo.loadIcon(packageManager));
                    appsByPackage.put(appInfo.appPackageName, appInfo);
                    // Equal labels get underscores appended until the key is unique. For example,
                    // two apps labelled Notes are stored as Notes and Notes_, so both survive into
                    // the sorted list.
                    String appName = appInfo.appName;
                    while (appsByLabel.containsKey(appName)) appName += "_";
                    appsByLabel.put(appName, appInfo);
                }
            }
            // 切换到主线程更新
            UtransmitApplication.getMainThreadHandler().post(() -> {
                // 选择好应用列表
                String selectAppList[] = SpeedDriver.getUserParamArray("selectAppList");
                // Saved package names that are no longer installed find no entry and are ignored.
                for (String app : selectAppList) {
                    AppAdapter.AppData appInfo = appsByPackage.get(app);
                    if (appInfo != null) appInfo.checked = true;
                }
                // 更新列表并刷新图标
                String names[] = new String[appsByLabel.size()];
                appsByLabel.keySet().toArray(names);
                // Labels are ordered with the Chinese-locale Collator, so the order follows that
                // locale's collation rules rather than raw character codes.
                Arrays.sort(names, Collator.getInstance(Locale.CHINA));
                // A new list object is assigned rather than clearing the old one.
                appInfos = new ArrayList<>();
                for (String name : names) {
                    AppAdapter.AppData appInfo = appsByLabel.get(name);
                    if (appInfo != null) appInfos.add(appInfo);
                }
                // AppChooseActivity and the icon grid are told to refresh only after the new list
                // is complete.
                AppChooseActivity.updateSelect();
                iconAdapter.setApps(appInfos);
            });
        }).start();
        // 更新Handler
        timerHandler = new Handler();
        // The first tick runs after one second, and each tick re-posts itself with another
        // one-second delay.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 已销毁
                if (timerHandler == null) return;
                // The notification is refreshed even while paused, so its trial countdown keeps
                // moving in the background.
                showNotifycation();
                if (activityResumed) {
                    showUserInfos();
                    showTrialInfo();
                }
                timerHandler.postDelayed(this, 1000);
            }
        }, 1000);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before any show call, so the showNotify call further down is not held
        // back.
        activityResumed = true;
        // 检查一下是否过审，没过审请求一次服务器
        if (SpeedDriver.getUserParamLong("examine", 1) == 1) ServiceInterface.checkExamine();
        // 判断登录状态
        if (CacheUtil.getBooleanData("islogout", false)) {
            // A stored logout flag sends the user to login and skips every status refresh below.
            Intent intent = new Intent(mainActivity, LoginActivity.class);
            startActivity(intent);
            return;
        }
        // Besides redrawing, showGlobalModeStatus, showAutoDisconnectStatus and showWangzheStatus
        // push the stored settings into SpeedDriver or DraveNixService, so each resume re-applies
        // them.
        showGlobalModeStatus();
        showAutoDisconnectStatus();
        showStartStatus();
        showWangzheStatus();
        showUserInfos();
        showTrialInfo();
        // 调用服务器接口，更新用户信息
        String userId = CacheUtil.getStringData("userId", "");
        String loginStatus = CacheUtil.getStringData("loginStatus", "");
        if (userId.isEmpty() || (!loginStatus.equals("login") && !loginStatus.equals("visitor"))) ServiceInterface.usernameStartup("", "", null);
        else if (!userStartuped) ServiceInterface.useridStartup(userId, null); // 尚未启动过
        else SpeedDriver.startUpdateUserInfo(); // 已启动过，只更新用户信息
        // Rebinds the grid to the current shared list, which the scan thread may have replaced
        // since the last bind.
        iconAdapter.setApps(appInfos);
        // Notify
        showNotify();
        // 网关
        String gateAddr = SpeedDriver.getUserParamString("gateAddr", "192.168.8.8");
        if (!gateAddr.equals("192.168.8.8") && !isGateAddrExist(gateAddr)) {
            gateAddr = "192.168.8.8";
            SpeedDriver.setUserParamString("gateAddr", gateAddr);
        }
        SpeedDriver.setGateAddr(gateAddr);
        // 自动断开Vpn
        if (SpeedDriver.getUserParamLong("auto-disconnected", 0) == 1) {
            SpeedUtil.showInfoDialog(mainActivity,
                    SpeedUtil.getLangString("熄屏后自动断开SpeedCN加速了，关闭省电模式可以避免", "VPN was disconnected after the screen tunned off. Turn off power saving mode to avoid."),
                    "autoDisconnectTips",
                    "",
                    new SpeedUtil.OnCompleteListener() {
                        @Override
                        public void onComplete(boolean isYes) {
                            SpeedDriver.setUserParamLong("auto-disconnected", 0);
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        activityResumed = false;
    }

    @Override
    public void onDestroy() {
        // Cancels the ongoing notification using the same id, 10000, that updateNotification posts
        // under. This happens before super.onDestroy and only if this fragment posted one.
        if (showingNotification) {
            showingNotification = false;
            NotificationManager manager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) manager.cancel(10000);
        }
        super.onDestroy();
        // Nulling the handler ends the timer loop at its next tick. Clearing homeFragment makes
        // the static hooks drop any later events.
        timerHandler = null;
        homeFragment = null;
        appInfos = null;
    }

    private void showGlobalModeStatus() {
        ImageView img = mainView.findViewById(R.id.iv_global_img);
        TextView tv = mainView.findViewById(R.id.tv_global_txt);
        // GlobalMode 1 sets proxy mode 0 with the global image and text. Any other value sets
        // proxy mode 2 with the smart image and text.
        if (SpeedDriver.getUserParamLong("GlobalMode", 0) == 1) {
            SpeedDriver.setProxyMode(0);
            img.setImageResource(R.drawable.ic_global_icon);
            tv.setText(R.string.global_mode);
        } else {
            SpeedDriver.setProxyMode(2);
            img.setImageResource(R.drawable.ic_intelligence_icon);
            tv.setText(R.string.smart_mode);
        }
    }

    private void showAutoDisconnectStatus() {
        RelativeLayout bgLayout = mainView.findViewById(R.id.rl_battery_bg);
        ImageView img = mainView.findViewById(R.id.iv_battery_img);
        // autoDisconnect 0 disables the driver option and shows the plain background. Any other
        // value enables it and shows the green background with the white icon.
        if (SpeedDriver.getUserParamLong("autoDisconnect", 0) == 0) {
            SpeedDriver.setAutoDisconnect(false);
            bgLayout.setBackground(UIUtils.getDrawable(R.drawable.shadow_main));
            img.setImageResource(R.mipmap.battery_black);
        } else {
            SpeedDriver.setAutoDisconnect(true);
            bgLayout.setBackground(UIUtils.getDrawable(R.drawable.btn_cricle_green));
            img.setImageResource(R.mipmap.battery_white);
        }
    }

    private void showStartStatus() {
        ImageView img = mainView.findViewById(R.id.iv_start);
        if (DraveNixService.isVpnStarted()) img.setImageResource(R.mipmap.power_open);
        else img.setImageResource(R.mipmap.power_close);
    }

    private IconAdapter iconAdapter;

    /**
     * Besides drawing the icon, this starts or stops the game acceleration in DraveNixService. A
     * stored on flag is cleared when the limit is below 5120 kbps, so dropping under the VIP level
     * switches the feature off the next time this runs.
     */
    final void showWangzheStatus() {
        ImageView img = mainView.findViewById(R.id.iv_game_wangzhe);
        boolean on = (SpeedDriver.getUserParamLong("wangzheEnable", 0) != 0);
        boolean vip = (SpeedDriver.getUserInfoLong("limitkbps") >= 5 * 1024);
        if (on && vip) {
            DraveNixService.startAccelWangzherongyao();
            img.setImageResource(R.mipmap.wangzhe_on);
        } else {
            if (on) SpeedDriver.setUserParamLong("wangzheEnable", 0);
            DraveNixService.stopAccelWangzherongyao();
            img.setImageResource(R.mipmap.wangzhe_off);
        }
    }

    /**
     * The trial row shows only for users with an empty memberid while the driver allows trials.
     * With no time left it offers the trial; otherwise it counts down.
     */
    final void showTrialInfo() {
        LinearLayout layout = mainView.findViewById(R.id.ll_trial_vip);
        TextView trialView = mainView.findViewById(R.id.tv_trial_info);
        if (SpeedDriver.getUserInfoString("memberid").isEmpty() && SpeedDriver.isVipTrialEnable()) {
            layout.setVisibility(View.VISIBLE);
            int remainSecs = SpeedDriver.getTrialRemainSecs();
            if (remainSecs <= 0) {
                trialView.setText(SpeedUtil.getLangString("立即免费试用VIP线路", "Free Trial VIP Line"));
            } else {
                // For example, 3725 remaining seconds gives 3725 / 3600 = 1 hour, 3725 / 60 % 60 =
                // 2 minutes and 3725 % 60 = 5 seconds, shown as 01:02:05.
                trialView.setText(String.format(Locale.ENGLISH,
                        SpeedUtil.getLangString("VIP线路剩余时间: %02d:%02d:%02d", "VIP line remaining: %02d:%02d:%02d"),
                        remainSecs / 3600, remainSecs / 60 % 60, remainSecs % 60));
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    // 显示用户信息
    private void showUserInfos() {
        TextView tvLeft = mainView.findViewById(R.id.tv_left_info);
        TextView tvRight1 = mainView.findViewById(R.id.tv_right_info1);
        TextView tvRight2 = mainView.findViewById(R.id.tv_right_info2);
        // 限速
        long limitKbps = SpeedDriver.getUserInfoLong("limitkbps");
        String speedLimit;
        // At least 40960 kbps reads as unlimited and below 5120 kbps as the free line. Between the
        // two, the limit is rounded to the nearest whole Mbps: 11000 kbps gives (11000 + 512) /
        // 1024 = 11.
        if (limitKbps >= 40 * 1024) speedLimit = SpeedUtil.getLangString("钻石VIP: 不限速", "Diamond VIP: Unlimited");
        else if (limitKbps < 5 * 1024) speedLimit = SpeedUtil.getLangString("免费线路", "Free Line");
        else speedLimit = String.format(Locale.ENGLISH, SpeedUtil.getLangString("黄金VIP: %dMbps", "Golden VIP: %dMbps"), (limitKbps + 512) / 1024);
        // 选择线路
        String gateAddr = SpeedDriver.getUserParamString("gateAddr", "192.168.8.8");
        // Users below 5120 kbps are forced back to the automatic gate, and the change is saved and
        // applied, so a chosen line is dropped once the limit falls under the VIP level.
        if (limitKbps < 5 * 1024 && !gateAddr.equals("192.168.8.8")) {
            gateAddr = "192.168.8.8";
            SpeedDriver.setUserParamString("gateAddr", gateAddr);
            SpeedDriver.setGateAddr(gateAddr);
        }
        if (gateAddr.equals("192.168.8.8"))
            speedLimit += SpeedUtil.getLangString("\n线路: 自动选择", "\nLine: Auto Select");
        else speedLimit += SpeedUtil.getLangString("\n线路: ", "\nLine: ") + SpeedDriver.getGateDesc(gateAddr, "CN");
        tvLeft.setText(speedLimit);
        // tvRight1
        long remainDays = SpeedDriver.getUserInfoLong("memberRemainDays");
        // The expiry warning appears only for 1 to 14 remaining days; zero, negative and longer
        // values hide it.
        if (remainDays > 0 && remainDays <= 14) {
            tvRight1.setVisibility(View.VISIBLE);
            tvRight1.setText(String.format(Locale.ENGLISH, SpeedUtil.getLangString("%d天后VIP到期", "VIP expire after %d days"), remainDays));
        } else tvRight1.setVisibility(View.GONE);
        // tvRight2
        long kbytes = SpeedDriver.getUserInfoLong("daykbytes");
        // Usage below 1048576 kB is shown in MB and anything larger in GB. For example, 1536 kB
        // shows as 1.5MB and 2097152 kB as 2.0GB.
        if (kbytes < 1024 * 1024)
            tvRight2.setText(String.format(Locale.ENGLISH, SpeedUtil.getLangString("今日使用: %.1fMB", "Today: %.1fMB"), kbytes / 1024f));
        else tvRight2.setText(String.format(Locale.ENGLISH, SpeedUtil.getLangString("今日使用: %.1fGB", "Today: %.1fGB"), kbytes / 1024f / 1024f));
    }

    // 启动Vpn
    SpeedUtil.OnCompleteListener startVpn_onComplete;

    /**
     * Stops a running VPN first, stores the listener in startVpn_onComplete and asks the platform
     * for VPN permission. When prepare returns null, permission is already held, so
     * onActivityResult is called directly with RESULT_OK. A second call before the first chain
     * ends replaces the stored listener.
     */
    final void startVpn(SpeedUtil.OnCompleteListener listener) {
        if (DraveNixService.isVpnStarted()) stopVpn();
        startVpn_onComplete = listener;
        Intent intent = DraveNixService.prepare(mainActivity);
        if (intent != null) {
            // 跳转系统界面，onActivityResult接收回调
            startActivityForResult(intent, 0);
        } else {
            onActivityResult(0, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused permission ends the chain with false. The listener is taken and cleared before
        // it is called, so a startVpn issued from inside it stores a fresh listener that is not
        // wiped afterwards.
        if (resultCode == Activity.RESULT_CANCELED) {
            SpeedUtil.showTips(mainActivity, SpeedUtil.getLangString("必须同意VPN授权才能开启加速", "VPN authorization must be agreed to continue"));
            SpeedUtil.OnCompleteListener listener = startVpn_onComplete;
            startVpn_onComplete = null;
            if (listener != null) listener.onComplete(false);
        } else {
            // After the service starts, the country in user info decides whether a notice about
            // using the service from inside China is shown first. Both paths then continue in
            // startVpnNext1.
            DraveNixService.startVpnService(mainActivity, new SpeedUtil.OnCompleteListener() {
                @Override
                public void onComplete(boolean isYes) {
                    // A failed service start ends the chain with false, the same way a refused
                    // permission does.
                    if (!isYes) {
                        SpeedUtil.OnCompleteListener listener = startVpn_onComplete;
                        startVpn_onComplete = null;
                        if (listener != null) listener.onComplete(false);
                    } else if (!SpeedDriver.getUserInfoString("country").equals("CN")) {
                        HomeFragment.this.startVpnNext1();
                    } else {
                        SpeedUtil.showInfoDialog(mainActivity,
                                "SpeedCN专为海外华人提供加速访问中国网络的服务（不支持翻墙）\n检测到您的IP地址在中国，中国地区通常不需要加速哦~",
                                "startVpnAtCNTips",
                                "",
                                new SpeedUtil.OnCompleteListener() {
                                    @Override
                                    public void onComplete(boolean isYes) {
                                        HomeFragment.this.startVpnNext1();
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Users at or above 5120 kbps, and free users with no trial option, get the startVpn coupon,
     * whose listener continues to startVpnNext2. showVipCoupon calls that listener at once when a
     * trial is running or no coupon exists, so the start still completes without a dialog.
     */
    private void startVpnNext1() {
        if (SpeedDriver.getUserInfoLong("limitkbps") >= 5 * 1024) {
            showVipCoupon("startVpn", new SpeedUtil.OnCompleteListener() {
                @Override
                public void onComplete(boolean isYes) {
                    HomeFragment.this.startVpnNext2();
                }
            });
        } else if (SpeedDriver.isVipTrialEnable()) {
            // Free users with a trial option are offered it. Declining continues the start;
            // accepting starts a trial whose callback resumes the chain.
            SpeedUtil.showYesNoDialog(mainActivity,
                    SpeedUtil.getLangString("试用VIP线路", "Trial VIP Line"),
                    SpeedUtil.getLangString("免费线路拥挤, 不适合传输大码流媒体数据. 免费试用一下VIP线路吧?", "Free line congestion, not suitable for transmission of large stream media data. \nTrial the VIP line for free?"),
                    SpeedUtil.getLangString("立即试用", "Trial VIP Line"),
                    SpeedUtil.getLangString("下次再说", "Cancel"),
                    new SpeedUtil.OnCompleteListener() {
                        @Override
                        public void onComplete(boolean isYes) {
                            if (!isYes) HomeFragment.this.startVpnNext2();
                            else HomeFragment.this.startVipTrial(new SpeedUtil.OnCompleteListener() {
                                @Override
                                public void onComplete(boolean isYes) {
                                    // While a start is still pending in startVpn_onComplete, the
                                    // trial callback just finishes it. With nothing pending, a
                                    // successful trial offers one speed test, guarded by the
                                    // vipTrialTestSpeed param.
                                    if (startVpn_onComplete != null) HomeFragment.this.startVpnNext2();
                                    else if (isYes) {
                                        // 这里判断一下是否已经获得过，之前获得过则不再提示测速
                                        if (SpeedDriver.getUserParamLong("vipTrialTestSpeed", 0) != 0) return;
                                        SpeedDriver.setUserParamLong("vipTrialTestSpeed", 1);
                                        SpeedUtil.showYesNoDialog(mainActivity,
                                                SpeedUtil.getLangString("试用VIP线路", "VIP trial line"),
                                                SpeedUtil.getLangString("已经为大人开启试用VIP线路啦。现在去测一下网速吧？", "VIP trial line has been opened for you. Now testing the network?"),
                                                SpeedUtil.getLangString("开始测速", "Start test"),
                                                SpeedUtil.getLangString("下次再说", "Cancel"),
                                                new SpeedUtil.OnCompleteListener() {
                                                    @Override
                                                    public void onComplete(boolean isYes) {
                                                        if (!isYes) return;
                                                        SpeedUtil.startTestSpeed(mainActivity, null);
                                                    }
                                                });
                                    }
                                }
                            });
                        }
                    });
        } else {
            showVipCoupon("startVpn", new SpeedUtil.OnCompleteListener() {
                @Override
                public void onComplete(boolean isYes) {
                    HomeFragment.this.startVpnNext2();
                }
            });
        }
    }

    /**
     * Ends the start chain: redraws the power button and the notification, then clears the stored
     * listener and calls it with true.
     */
    private void startVpnNext2() {
        showStartStatus();
        showNotifycation();
        SpeedUtil.OnCompleteListener listener = startVpn_onComplete;
        startVpn_onComplete = null;
        if (listener != null) listener.onComplete(true);
    }

    // 停止Vpn
    public void stopVpn() {
        // Stopping has no callback. The button image and notification are redrawn right after the
        // service stop call, and the timer keeps the notification in step afterwards.
        DraveNixService.stopVpnService();
        showStartStatus();
        showNotifycation();
    }

    // 判断文件路径是否位于指定目录内
    private static boolean isPathInsideDir(String dir, String path) {
        // Both paths are made canonical, which resolves segments such as .. and links. The target
        // must then start with the base plus a separator, so neither the base itself nor a sibling
        // such as cache2 next to cache counts. An IOException counts as outside.
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 判断网关是否存在
    private boolean isGateAddrExist(String addr) {
        // The address must match an entry in the driver's gate list exactly. A null list counts as
        // not found.
        String supportGates[] = SpeedDriver.getSupportGates();
        if (supportGates == null) return false;
        for (String supportAddr : supportGates) {
            if (supportAddr.equals(addr)) return true;
        }
        return false;
    }

    // 试用VIP线路
    private SpeedUtil.OnCompleteListener startVipTrial_OnComplete;

    /**
     * A trial that is already running completes at once with true. Otherwise the listener is
     * stored, the trial is requested and the banner redrawn, and the VPN is started if needed
     * before startVipTraiNext reports; the trial is requested before the VPN outcome is known.
     */
    final void startVipTrial(SpeedUtil.OnCompleteListener listener) {
        if (SpeedDriver.getTrialRemainSecs() > 0) {
            if (listener != null) listener.onComplete(true);
            return;
        }
        startVipTrial_OnComplete = listener;
        SpeedDriver.startVipTrial();
        showTrialInfo();
        if (DraveNixService.isVpnStarted()) startVipTraiNext();
        else startVpn(new SpeedUtil.OnCompleteListener() {
            @Override
            public void onComplete(boolean isYes) {
                HomeFragment.this.startVipTraiNext();
            }
        });
    }

    /**
     * Reports by VPN state alone: false while the VPN is still off, for example after a refused
     * permission, and true with a tip when it is running. The stored listener is cleared before it
     * is called.
     */
    private void startVipTraiNext() {
        if (!DraveNixService.isVpnStarted()) {
            SpeedUtil.OnCompleteListener listener = startVipTrial_OnComplete;
            startVipTrial_OnComplete = null;
            if (listener != null) listener.onComplete(false);
        } else {
            SpeedUtil.showTips(mainActivity, SpeedUtil.getLangString("试用VIP线路已经开启", "VIP trial line was opened"));
            SpeedUtil.OnCompleteListener listener = startVipTrial_OnComplete;
            startVipTrial_OnComplete = null;
            if (listener != null) listener.onComplete(true);
        }
    }

    // 弹出优惠券
    private void showVipCoupon(final String reason, final SpeedUtil.OnCompleteListener listener) {
        // A running trial or an empty coupon1.couponid finishes at once with false, so callers
        // continue without any dialog.
        if (SpeedDriver.getTrialRemainSecs() > 0) {
            if (listener != null) listener.onComplete(false);
            return;
        }
        String couponid = SpeedDriver.getUserInfoString("coupon1.couponid");
        if (couponid.isEmpty()) {
            if (listener != null) listener.onComplete(false);
            return;
        }
        // 解析优惠券描述
        String titleStr = "";
        String msgStr = "";
        int msgType = 0;
        // Coupon ids other than firstuser and nextuser use the expiry wording with message type 7,
        // whatever the reason. For those two ids the wording and type come from the reason, and an
        // unknown reason ends with false and no dialog.
        if (!couponid.equals("firstuser") && !couponid.equals("nextuser")) {
            titleStr = SpeedUtil.getLangString("感谢您的一路陪伴与支持，您的VIP会员快到期了，我们为您推出了专属优惠续费套餐!", "Thank you for using dravenix ! Your VIP is about to expire. There is a special package for you.");
            msgType = 7;
        } else {
            switch (reason) {
                case "startVpn":
                    titleStr = SpeedUtil.getLangString("想要提高网速吗？购买会员享受VIP线路吧。有专属于您的优惠哦，现在买超划算!", "Want to improve network speed? join the VIP members. There is a special package for you.");
                    msgStr = SpeedUtil.getLangString("免费线路拥挤, 不适合传输大码流媒体数据", "Free lines is congestion, not suitable for transmission of large stream media data.");
                    msgType = 3;
                    break;
                case "testSpeed":
                    titleStr = SpeedUtil.getLangString("想要提高网速吗？购买会员享受VIP线路吧。有专属于您的优惠哦，现在买超划算!", "Want to improve network speed? join the VIP members. There is a special package for you.");
                    msgStr = SpeedUtil.getLangString("免费线路不稳定, 无法测速", "Free lines is unstable and can't test the speed.");
                    msgType = 0;
                    break;
                case "gameEnable":
                    titleStr = SpeedUtil.getLangString("想要加速游戏吗？购买会员享受VIP线路吧。有专于属您的优惠哦，现在买超划算!", "Want to improve game experience? join the VIP members. There is a special package for you.");
                    msgStr = SpeedUtil.getLangString("免费线路不稳定, 无法加速游戏", "Free lines is unstable and can't accelerate the game.");
                    msgType = 0;
                    break;
                default:
                    if (listener != null) listener.onComplete(false);
                    return;
            }
        }
        // 解析优惠轮播描述
        String typeStr = "";
        // Only the three known ids get a caption; any other id keeps an empty caption.
        switch (couponid) {
            case "firstuser":
                typeStr = SpeedUtil.getLangString("新用户专享", "Exclusive for new users");
                break;
            case "nextuser":
                typeStr = SpeedUtil.getLangString("您的专属优惠", "Exclusive for you");
                break;
            case "renewuser":
                typeStr = SpeedUtil.getLangString("续费专享", "Exclusive for renewal");
                break;
        }
        // The info text follows langChinese. Prices are stored in hundredths and divided by 100.0,
        // so 1999 becomes 19.99.
        String infoStr = langChinese ? SpeedDriver.getUserInfoString("coupon1.infocn") : SpeedDriver.getUserInfoString("coupon1.infoen");
        // 弹出对话框
        SpeedUtil.startCouponDialog(mainActivity, titleStr, msgStr, msgType,
                SpeedDriver.getUserInfoString("coupon1.memberid"),
                SpeedDriver.getUserInfoString("coupon1.cardtype"),
                SpeedDriver.getUserInfoString("coupon1.purchaseid"),
                (int) SpeedDriver.getUserInfoLong("coupon1.memberdays"),
                (int) SpeedDriver.getUserInfoLong("coupon1.adddays"),
                SpeedDriver.getUserInfoLong("coupon1.pricecn") / 100.0,
                SpeedDriver.getUserInfoLong("coupon1.priceus") / 100.0,
                typeStr, infoStr,
                listener);
    }

    // 通知栏
    private boolean showingNotification = false;

    /**
     * When the VPN is off, this cancels the ongoing notification, but only if this fragment posted
     * it. Otherwise it rebuilds the title and text on every call, which the timer makes once a
     * second.
     */
    public void showNotifycation() {
        if (!DraveNixService.isVpnStarted()) {
            if (showingNotification) {
                showingNotification = false;
                NotificationManager manager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) manager.cancel(10000);
            }
            return;
        }
        // tips与底部文字
        SpannableString spanString;
        String gateAddr = SpeedDriver.getUserParamString("gateAddr", "192.168.8.8");
        // The title names the chosen gate. For the default gate it says free line below 5120 kbps
        // and automatic selection otherwise.
        String tips = gateAddr.equals("192.168.8.8") ? (SpeedDriver.getUserInfoLong("limitkbps") < 5 * 1024 ? SpeedUtil.getLangString("已连接 免费线路", "Connected to Free line") : SpeedUtil.getLangString("已连接 自动选择 线路", "Connected to Auto Select line")) : SpeedUtil.getLangString("已连接 ", "Connected to ") + SpeedDriver.getGateDesc(gateAddr, "CN");

        int trialRemainSecs = SpeedDriver.getTrialRemainSecs();
        // A trial user with an empty memberid sees the countdown in blue, formatted the same way
        // as on the home screen. Everyone else sees the accelerated-app summary in grey, or an
        // all-apps line when the summary is empty.
        if (SpeedDriver.getUserInfoString("memberid").isEmpty() && trialRemainSecs > 0) {
            String contentText = String.format(Locale.ENGLISH,
                    SpeedUtil.getLangString("VIP线路剩余时间: %02d:%02d:%02d", "VIP line remaining: %02d:%02d:%02d"),
                    trialRemainSecs / 3600, trialRemainSecs / 60 % 60, trialRemainSecs % 60);
            spanString = new SpannableString(contentText);
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#0DB7F6")), 0, contentText.length(), 0);
        } else {
            String contentText = SpeedDriver.getUserParamString("selectAppSummery", "");
            if (contentText.isEmpty()) contentText = SpeedUtil.getLangString("加速全部应用", "Accelerate all apps.");
            else contentText = SpeedUtil.getLangString("加速应用: ", "Accelerate apps: ") + contentText;
            spanString = new SpannableString(contentText);
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), 0, contentText.length(), 0);
        }
        // 显示通知
        updateNotification(tips, spanString);
    }

    /**
     * Creates the channel with id 1 on every call from platform level O upward; creating an
     * existing channel again is harmless there. Posting under id 10000 each time updates the
     * single notification in place instead of adding new ones.
     */
    public void updateNotification(String tips, SpannableString spanString) {
        NotificationManager manager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("1", "1", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            manager.createNotificationChannel(mChannel);
        }
        // 点击通知时发送广播给NotificationReceiver
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mainActivity, "1");
        Intent notificationIntent = new Intent(mainActivity, NotificationReceiver.class);
        PendingIntent contentIntent = PendingIntent.getBroadcast(mainActivity, 0, notificationIntent, 0);
        Notification notification = notificationBuilder.setSmallIcon(R.mipmap.logo24)
                .setContentTitle(tips)
                .setContentText(spanString)
                .setShowWhen(false)
                .setCategory(String.valueOf(2))
                .setContentIntent(contentIntent)
                .build();
        // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT stop the user from swiping the notification away,
        // so it stays until showNotifycation or onDestroy cancels it.
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        manager.notify(10000, notification);
        showingNotification = true;
    }

    // 显示未读消息数量
    public void showUnicornUnreadMsg(int count) {
        TextView tv = mainView.findViewById(R.id.cus_msg);
        // A count of zero hides the badge; any other count is printed as it is.
        if (count == 0) tv.setVisibility(View.GONE);
        else {
            tv.setText(String.format(Locale.ENGLISH, "%d", count));
            tv.setVisibility(View.VISIBLE);
        }
    }

    // 加速终止，用户信息
    private void onStopVpn(String reason) {
        stopVpn();
        // A reason containing auto-disconnect is recorded, so the next onResume explains why the
        // VPN stopped.
        if (reason.contains("auto-disconnect")) SpeedDriver.setUserParamLong("auto-disconnected", 1);
    }

    private void onUserResult(String userJson, SpeedUtil.OnCompleteListener listener) {
        // Exception
        UserJson userJsonBean = ParseJsonUtil.jsonToClass(userJson, UserJson.class);
        // A non-empty exception from the server stops normal processing. other-login and
        // user-not-exist both log out, stop the VPN and close activities; any other reason changes
        // no state. Every exception is then put into the listener and reported with false.
        String reason = userJsonBean.getException();
        if (reason != null && !reason.isEmpty()) {
            // other-login waits for the info dialog to close before opening login; user-not-exist
            // opens login at once.
            if (reason.contains("other-login")) {
                AppCache.setCancleData();
                CacheUtil.cacheBooleanData("islogout", true);
                CacheUtil.cacheStringData("loginStatus", "");
                // 关闭vpn
                stopVpn();
                // Resetting notifysBeans lets the next successful result load the notifies again.
                notifysBeans = null;
                CloseActivityWay.colseListActivity();
                SpeedUtil.showInfoDialog(mainActivity, SpeedUtil.getLangString("您的账号已在其它设备登录", "Your account has been logged on another device."), "", "", new SpeedUtil.OnCompleteListener() {
                    @Override
                    public void onComplete(boolean isYes) {
                        Intent intent = new Intent(mainActivity, LoginActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (reason.contains("user-not-exist")) {
                AppCache.setCancleData();
                CacheUtil.cacheBooleanData("islogout", true);
                CacheUtil.cacheStringData("loginStatus", "");
                // 关闭vpn
                stopVpn();
                notifysBeans = null;
                // 关闭activity
                CloseActivityWay.colseListActivity();
                // 跳转到登录页面
                SpeedUtil.showTips(mainActivity, "user-not-exist");
                Intent intent = new Intent(mainActivity, LoginActivity.class);
                startActivity(intent);
            }
            if (listener != null) {
                listener.putResult("reason", reason);
                listener.onComplete(false);
            }
            return;
        }
        /* prices(membergoods)：会员相关的 */
        UserJson.OutBean.UserBean usersBean = userJsonBean.getOut().getUser();
        // The cached userId is read back from SpeedDriver, not from the parsed JSON, and the user
        // bean is cached as JSON next to it.
        CacheUtil.cacheStringData("userId", SpeedDriver.getUserInfoString("userid"));
        CacheUtil.cacheStringData("userinfos", ParseJsonUtil.getJson(usersBean, UserJson.OutBean.UserBean.class));
        List<UserJson.OutBean.PricesBean> pricesBeans = userJsonBean.getOut().getPrices();
        // Only a non-empty price list marks startup as done and sets the login status: visitor
        // when the username contains device:, and login otherwise.
        if (pricesBeans != null && pricesBeans.size() > 0) {
            CacheUtil.setDataList("membergoods", pricesBeans);
            userStartuped = true;
            CacheUtil.cacheBooleanData("islogout", false);
            CacheUtil.cacheStringData("loginStatus", usersBean.getUsername().contains("device:") ? "visitor" : "login");
        }
        // 显示推送
        if (notifysBeans == null) {
            notifysBeans = userJsonBean.getOut().getNotifys();
            showNotify();
        }
        if (listener != null) listener.onComplete(true);
    }

    // 可从非UI线程调用，切换到主线程执行
    public static void __onStopVpn(final String reason) {
        // Posting to the main thread keeps the UI work there. An event that arrives after
        // onDestroy is dropped.
        UtransmitApplication.getMainThreadHandler().post(() -> {
            if (homeFragment == null) return;
            homeFragment.onStopVpn(reason);
        });
    }

    public static void __onUserResult(final String userJson, final SpeedUtil.OnCompleteListener listener) {
        // Same pattern as above. When homeFragment is null, the listener is never called.
        UtransmitApplication.getMainThreadHandler().post(() -> {
            if (homeFragment == null) return;
            homeFragment.onUserResult(userJson, listener);
        });
    }

    // 显示Notify内容
    boolean showingNotify = false;

    final void showNotify() {
        // At most one notify is shown at a time. The method returns while paused or while one is
        // showing, takes the head of the queue, and on each skipped entry recurses to the next.
        if (!activityResumed || showingNotify) return;
        if (notifysBeans == null || notifysBeans.size() == 0) return;
        UserJson.OutBean.NotifysBean notifysBean = notifysBeans.get(0);
        notifysBeans.remove(0);
        String notifyid = notifysBean.getNotifyid();
        if (notifysBean.getType().contains("txt")) {
            // A txt body must split on | into exactly two parts; any other count skips the entry
            // without marking it complete.
            String splits[] = notifysBean.getBody().split("\\|");
            if (splits.length != 2) {
                showNotify();
                return;
            }
            showingNotify = true;
            // The notify is marked complete on the server before its dialog opens. Closing the
            // dialog clears the guard and moves on to the next entry.
            ServiceInterface.completeNotify(SpeedDriver.getUserInfoString("userid"), notifyid);
            SpeedUtil.showNotifyDialog(mainActivity, splits[0], splits[1], new SpeedUtil.OnCompleteListener() {
                @Override
                public void onComplete(boolean isYes) {
                    showingNotify = false;
                    showNotify();
                }
            });
        } else {
            // Any other type treats the body as a file name under the inner cache dir, and the
            // same body is passed as the download source. An empty body, or one whose path
            // resolves outside that dir, is skipped.
            String body = notifysBean.getBody();
            // 空判断
            if (body == null || body.isEmpty()) {
                showNotify();
                return;
            }
            // 否则提取图片名及下载，下载完成后显示
            String cacheDir = String.valueOf(FileUtils.getInnerCacheDir(mainActivity));
            String imgpath = cacheDir + "/" + body;
            if (!isPathInsideDir(cacheDir, imgpath)) {
                showNotify();
                return;
            }
            // The guard is set before the download starts, so other showNotify calls wait for it.
            // A result other than ok clears the guard and moves on without marking the notify
            // complete.
            showingNotify = true;
            SpeedDriver.downloadFile(body, imgpath, (res) -> {
                UtransmitApplication.getMainThreadHandler().post(() -> {
                    if (!res.equals("ok")) {
                        showingNotify = false;
                        showNotify();
                        return;
                    }
                    ServiceInterface.completeNotify(SpeedDriver.getUserInfoString("userid"), notifyid);
                    // NotifyDismissedListener clears the guard and continues the queue when the
                    // image dialog closes.
                    SpeedUtil.showNotifyDialog(mainActivity, imgpath, new NotifyDismissedListener(this));
                });
            });
        }
    }
}
