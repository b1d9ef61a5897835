/*
 * Static helpers for the signed-in account: session teardown, icon and file transfer, crash
 * upload, and membership state kept in the preference cache. Network work goes through SpeedDriver
 * calls that take a ResultReceiver. Their outcome reaches the UI later, as EventBus events or
 * cache writes, not as return values. Most methods share state only through CacheUtil keys such as
 * "userId", "loadpic", "userperiod" and "actcoupon". For that reason the order of writes matters:
 * setVipData clears the membership flags, and showParamsData sets them again from server params.
 */
package cloud.dravenix.dravenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.LoginActivity;
import cloud.dravenix.dravenix.activity.PromotionActivity;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.fragment.HomeFragment;
import cloud.dravenix.dravenix.fragment.MyInfoFragment;
import cloud.dravenix.dravenix.jsonbean.CouponJson;
import cloud.dravenix.dravenix.jsonbean.UserJson;
import cloud.dravenix.dravenix.utils.cache.AppCache;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.utils.eventbus.Event;
import cloud.dravenix.dravenix.utils.eventbus.EventBusUtil;

import com.google.gson.Gson;
import com.qiyukf.unicorn.api.Unicorn;
import com.socks.library.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1.下载图像
 * 2.用户账号被顶
 * 3.下载文件
 * 4.crash日志上传
 * 5.用户注销
 * 6.隐藏手机号
 * 7.reZeroStr
 * 8.用户信息初始化数据
 * 9.七鱼用户json
 */
public class UserUtils {


    /**
     * Fetches the icon for the user into iconPath. The outcome goes out as an event only:
     * "photoIcon" when the driver reports the icon is missing, "updateicon" for any other state,
     * including errors.
     */
    public static void downLoadUserIcon(String userId, String iconPath) {
        SpeedDriver.downloadIcon(userId, iconPath, new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(final String state) {
                // state is compared from the string side, so a null state from the driver would
                // throw here.
                if (state.equals("icon-not-found")) {
                    EventBusUtil.sendEvent(new Event("photoIcon"));
                } else {
                    EventBusUtil.sendEvent(new Event("updateicon"));
                }
            }
        });
    }

    /**
     * 账号被顶情况
     */
    public static void forceLogin(Activity activity) {
        // Clears the cached session before the screens are closed, so no later screen still sees
        // the old account.
        AppCache.setCancleData();
        activity.startActivity(new Intent(activity, LoginActivity.class));

        if (HomeFragment.homeFragment != null) {
            HomeFragment.homeFragment.stopVpn();
        }

        // Closes the tracked activity stack; LoginActivity was started above, so the user ends on
        // the login screen.
        CloseActivityWay.colseListActivity();
    }


    /**
     * Keeps a named file in app-internal storage. A missing file is always downloaded. An existing
     * file is replaced only while the "loadpic" flag is set.
     */
    public static void downLoadFile(final String filename) {
        String filePath = FileUtils.getInnerFileDir(UIUtils.getContext()) + filename;
        File file = new File(filePath);

        // isFile() is already false for a path that does not exist, so both checks hold only for
        // an existing regular file.
        if (file.isFile() && file.exists()) {
            // The delete runs before the download and its result is not checked. If the download
            // fails, the old copy is already gone.
            if (CacheUtil.getBooleanData("loadpic", false)) {
                //删除文件
                file.delete();

                SpeedDriver.downloadFile(filename, filePath, new SpeedDriver.ResultReceiver() {
                    @Override
                    public void onResult(String result) {
                        // A file whose name contains "03" clears "loadpic" once its callback
                        // fires, whatever the result, so later calls stop replacing existing
                        // files.
                        if (filename.contains("03")) {
                            CacheUtil.cacheBooleanData("loadpic", false);
                        }
                    }
                });
            }
        } else {
            //文件不存在
            SpeedDriver.downloadFile(filename, filePath, new SpeedDriver.ResultReceiver() {
                @Override
                public void onResult(final String result) {

                    if (filename.contains("03")) {
                        CacheUtil.cacheBooleanData("loadpic", false);
                    }

                    if (result.equals("ok")) {

                    }

                }
            });
        }
    }


    /**
     * type 0 asks the UI to show the coupon image; any other type asks for the guidance picture,
     * but only while "guidanceFrist" is still false.
     */
    public static void downLoadCouponFile(String fileName, final int type) {

        File file = new File(FileUtils.getInnerFileDir(UIUtils.getContext()) + fileName);

        if (file.isFile() && file.exists()) {

            // An existing file signals at once. A downloaded one signals only when the driver
            // returns "ok", so a failed download shows nothing.
            if (type == 0) {
                EventBusUtil.sendEvent(new Event("isShowCoupon"));
            } else {

                KLog.e(CacheUtil.getBooleanData("guidanceFrist", false) + "**");

                if (!CacheUtil.getBooleanData("guidanceFrist", false)) {
                    EventBusUtil.sendEvent(new Event("isShowPic"));
                }
            }

        } else {
            //文件不存在

            SpeedDriver.downloadFile(fileName, FileUtils.getInnerFileDir(UIUtils.getContext()) + fileName, new SpeedDriver.ResultReceiver() {
                @Override
                public void onResult(String result) {
                    // result is compared from the literal side, so a null result counts as failure
                    // and does not throw.
                    if (result.equals("ok")) {
                        if (type == 0) {
                            EventBusUtil.sendEvent(new Event("isShowCoupon"));
                        } else {
                            if (!CacheUtil.getBooleanData("guidanceFrist", false)) {
                                EventBusUtil.sendEvent(new Event("isShowPic"));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 上传crash文件
     */
    public static void uploadCrashFile(String crashfile) {
        // With no user signed in, the id part of the remote name is empty, e.g.
        // "12_android__<time>.txt".
        String userid = CacheUtil.getStringData("userId", "");
        // The remote name is versionCode + "_android_" + userId + "_" + time in yyyy_MM_dd_HH_mm +
        // ".txt". For version 12 and user "u1" this gives "12_android_u1_<time>.txt".
        SpeedDriver.uploadFile(crashfile, SystemUtils.getVersionCode(UIUtils.getContext()) + "_android_" + userid + "_" + CrashHandler.getAssignTime("yyyy_MM_dd_HH_mm") + ".txt", new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {
                KLog.d("正在上传crash文件……………………" + result);

                // Local crash records are cleared only after a confirmed "ok". A failed upload
                // leaves them for a later retry.
                if (result.equals("ok")) {
                    try {
                        //清除记录文件
                        CrashHandler.cacheCrashFile("");
                        // Both the cached crash-file reference and every file under files/crash
                        // are removed. Exceptions here are caught and printed, so a failed cleanup
                        // never reaches the uploader.
                        FileUtils.deleteAllFile(new File(UIUtils.getContext().getFilesDir() + File.separator + "crash" + File.separator));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * 上传用户的头像
     */
    public static void uploadUserPhoto(String iconPath) {
        // The driver's result is either empty, a "file-too-large" message, or the stored icon
        // value. Each case updates "serviceicon" and then posts "updateuser".
        SpeedDriver.uploadIcon(iconPath, new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String result) {

                KLog.e(result + "");

                // An empty result is still cached. "serviceicon" becomes empty, as in the
                // too-large branch.
                if (StringUtils.isEmpty(result)) {
                    SpeedDriver.logInfo("***头像为空");
                    CacheUtil.cacheStringData("serviceicon", result);

                    EventBusUtil.sendEvent(new Event("updateuser"));

                } else {
                    // The toast text comes from BaseComActivity.comActivity, so that static
                    // activity must be set when this callback runs.
                    if (result.contains("file-too-large")) {
                        UIUtils.showToastStr(BaseComActivity.comActivity.getString(R.string.avatar_large));

                        CacheUtil.cacheStringData("serviceicon", "");
                        EventBusUtil.sendEvent(new Event("updateuser"));

                        SpeedDriver.logInfo("***头像太大上传失败~");
                    } else {

                        // Any other non-empty result is taken as the stored icon reference and
                        // cached as is.
                        CacheUtil.cacheStringData("serviceicon", result);
                        EventBusUtil.sendEvent(new Event("updateuser"));

                        SpeedDriver.logInfo("***头像上传成功");
                    }
                }
            }
        });
    }


    /**
     * 隐藏号码
     */
    public static String maskPhone(String userphone) {

        // Input that is empty, null or six characters or fewer returns "" rather than the original
        // number.
        String newPhone = "";

        // Longer input is copied, with indices 6 to 9 masked and the rest kept.
        if (!TextUtils.isEmpty(userphone) && userphone.length() > 6) {
            char[] chars = userphone.toCharArray();  //将字符串转为字符数组

            StringBuilder stringBuilder = new StringBuilder();
            char ch;
            for (int i = 0; i < chars.length; i++) {
                ch = chars[i];
                // With 11 digits, "13812345678" becomes "138123****8". A 7-character input
                // "1234567" becomes "123456*", since only the indices that exist are masked.
                if (i < 6 || i > 9) {
                    stringBuilder.append(ch);
                } else {
                    stringBuilder.append('*');
                }
            }
            newPhone = stringBuilder.toString();
        }

        KLog.e("号码显示**" + newPhone);

        return newPhone;

    }

    /**
     * 第一个字符为0时去掉字符串中的0
     */

    public static String reZeroStr(String str) {
        // str must be non-empty; charAt(0) throws on "". A null str throws as well.
        String firstChar = str.charAt(0) + "";
        String newStr = str;

        if (firstChar.equals("0")) {
            // replace removes every '0', not only the first character. For example, "0105" becomes
            // "15", while "105" is returned unchanged.
            newStr = str.replace("0", "");
        }

        return newStr;
    }


    /**
     * 初始化查看用户的信息
     */
    public static UserJson.OutBean.UserBean getInitUser() {

        // With nothing cached, the caller gets this empty bean, not null.
        UserJson.OutBean.UserBean userBean = new UserJson.OutBean.UserBean();
        String user_json = CacheUtil.getStringData("userinfos", "");

        if (!StringUtils.isEmpty(user_json)) {
            // If parsing yields null, userBean becomes null and null is returned. Callers must
            // handle both an empty bean and null.
            userBean = ParseJsonUtil.jsonToClass(user_json, UserJson.OutBean.UserBean.class);

            if (userBean != null) {

                String memberid = userBean.getMemberid();

                // The VIP type is stored per account by prefixing the key with the current userId,
                // e.g. "u1oldvip".
                if (!StringUtils.isEmpty(memberid)) {
                    //保存VIP用户的会员类型
                    CacheUtil.cacheStringData(CacheUtil.getStringData("userId", "") + "oldvip", memberid);
                }

                // "oldmemberid" is written even when memberid is empty, so it always reflects the
                // most recent cached profile.
                CacheUtil.cacheStringData("oldmemberid", memberid);
            }
        }

        return userBean;
    }

    /**
     * 用户分享升级
     */
    public static void userShareType(Activity activity, int couponCounts) {

        // A missing userId is treated as a lost session and routes to the full logout.
        if (StringUtils.isEmpty(CacheUtil.getStringData("userId", ""))) {
            userLogout(activity);
        } else {
            // Exactly one coupon opens the share dialog. Zero, negative or more than one opens
            // PromotionActivity.
            if (couponCounts == 1) {
                DialogAlertUtil.showShareDialog(activity);
            } else {
                activity.startActivity(new Intent(activity, PromotionActivity.class));
            }

        }
    }

    /**
     * Matches on substrings anywhere in msg. Both case forms of the last name are listed because
     * contains is case-sensitive. A null msg throws.
     */
    public static boolean isOtherLogin(String msg) {
        if (msg.contains("weixin") || msg.contains("facebook") || msg.contains("twitter") || msg.contains("QQ") || msg.contains("qq")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 跳转登录并注销
     */
    public static void userLogout(Activity activity) {

        // The login screen is launched first, then the cache is cleared and the remaining tracked
        // activities are closed.
        activity.startActivity(new Intent(activity, LoginActivity.class));
        AppCache.setCancleData();

        CloseActivityWay.colseListActivity();

        if (HomeFragment.homeFragment != null) {
            HomeFragment.homeFragment.stopVpn();
        }

        // Ends the Unicorn customer-service session so the next account does not inherit it.
        Unicorn.logout();

        CacheUtil.cacheIntData("couponCounts", 0);

        // The static timer is cancelled and nulled, so a later MyInfoFragment sees no leftover
        // timer from this user.
        if (MyInfoFragment.timer != null) {
            MyInfoFragment.timer.cancel();
            MyInfoFragment.timer = null;
        }

        //标记用户已注销
        CacheUtil.cacheBooleanData("islogout", true);
        // The calling activity is finished explicitly, which covers the case where it is not in
        // CloseActivityWay's list.
        activity.finish();
    }


    /**
     * 是否没有保存区号
     */
    public static boolean getlocal() {

        // True when no area code has been saved under "phonelocale".
        return StringUtils.isEmpty(CacheUtil.getStringData("phonelocale", ""));
    }


    /**
     * 判断支付宝
     */
    public static boolean isAliPayInstalled(Context context) {
        // Scans every installed package for the exact package name in the literal. A null list
        // counts as not installed.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName.equals("com.eg.android.AlipayGphone")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 跳转赞个星
     */
    public static void goToMarket(Activity activity, int ratingtype) {

        // Only ratingtype 1 selects dialog mode 1; every other value falls back to mode 0.
        if (ratingtype == 1) {
            DialogUtil.giveAMarkDialog(activity, 1);
        } else {
            DialogUtil.giveAMarkDialog(activity, 0);
        }
    }


    /**
     * 设置VPN数据
     */
    public static void setGateData() {

        // The gate address comes from the cached "normalhost". When nothing is cached, a fixed
        // default address is used instead.
        String normalhost = CacheUtil.getStringData("normalhost", "");

        if (normalhost.isEmpty()) {
            //如果没有获取到地址的话则使用默认的网络地址
            SpeedDriver.setGateAddr("192.168.8.8");
        } else {
            SpeedDriver.setGateAddr(normalhost);
        }
    }


    /**
     * 生成七鱼的用户信息数据
     */


    public static String getQyJson(UserJson.OutBean.UserBean userBean) {

        // key, label and value are parallel arrays of twelve entries; index i of each forms one
        // field, so all three must stay the same length and order.
        String[] key = {"real_name", "mobile_phone", "email", "vip", "userperiod", "vipend", "platform", "couponid", "lastlogin", "versioncode", "phonetype", "androidcode"};
        String[] label = {"姓名", "手机", "邮箱", "会员", "用户阶段", "会员日期", "平台", "优惠券", "登录日期", "版本号", "手机型号", "手机系统"};

        String userId = CacheUtil.getStringData("userId", "");
        long endtime = userBean.getMemberdate();

        // userBean must be non-null, since getMemberdate is called on it. The leading + before
        // endtime is a unary plus, so the member date is written as its decimal number.
        String value[] = {"Android:" + userId, "", "", userBean.getMemberid(), CacheUtil.getStringData("userperiod", ""), +endtime + "", "android", "", DateUtil.getPhoneDateStr(),
                SystemUtils.getVersionCode(UIUtils.getContext()) + "-" + SystemUtils.getVerName(UIUtils.getContext()),
                SystemUtils.getDeviceBrand() + "-" + SystemUtils.getDeviceModel(), SystemUtils.getOSVersion()};


        List<Map<String, String>> mapList = new ArrayList<>();
        // Each index yields one object, e.g.
        // {"key":"real_name","label":"姓名","value":"Android:u1","href":""}. The result is a JSON
        // array of twelve such objects with href always empty.
        for (int i = 0; i < key.length; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("key", key[i]);
            map.put("label", label[i]);
            map.put("value", value[i]);
            map.put("href", "");
            mapList.add(map);
        }

        Gson gson = new Gson();
        String json = gson.toJson(mapList);

        KLog.e("转用户字符串" + json);

        return json;
    }

    /**
     * 初始化设置会员数据
     */
    public static void setVipData() {

        // Resets every membership display flag, the active coupon and the user stage to their
        // defaults. showParamsData then sets only the keys that apply to the new state.
        CacheUtil.cacheBooleanData("isshow1", false);
        CacheUtil.cacheBooleanData("isshow2", false);
        CacheUtil.cacheBooleanData("showcouponuse", false);
        CacheUtil.cacheStringData("actcoupon", "");
        CacheUtil.cacheBooleanData("freevip", false);
        CacheUtil.cacheBooleanData("showlower", false);
        CacheUtil.cacheBooleanData("abandon", false);
        CacheUtil.cacheBooleanData("isnormal", false);

        CacheUtil.cacheBooleanData("istipshow", false);
        CacheUtil.cacheBooleanData("isoneshow", false);

        CacheUtil.cacheStringData("userperiod", "");
    }


    /**
     * 显示套餐参数
     */
    public static void showParamsData(UserJson.OutBean.UserBean.ParamsBean params) {

        if (params != null) {
            String freeState = params.getFreeState();

            if (!StringUtils.isEmpty(freeState)) {

                // The stage label is the server state plus a suffix, e.g. "vip" is stored as
                // "vip阶段". Unknown states still get a label but change no flags.
                CacheUtil.cacheStringData("userperiod", freeState + "阶段");

                // Each branch sets its own flags and leaves the rest as they were. Calling
                // setVipData first avoids flags carried over from a previous state.
                if (freeState.equals("vip")) {
                    CacheUtil.cacheStringData("actcoupon", "");
                    CacheUtil.cacheBooleanData("showcouponuse", false);
                    CacheUtil.cacheBooleanData("freevip", true);
                    CacheUtil.cacheBooleanData("isnextnormal", true);

                } else if (freeState.equals("normal")) {

                    // Standard members get no coupon, and the one-time prompt ("isoneshow") is
                    // armed.
                    CacheUtil.cacheStringData("actcoupon", "");
                    CacheUtil.cacheBooleanData("showcouponuse", false);
                    CacheUtil.cacheBooleanData("freevip", false);
                    //标准会员
                    CacheUtil.cacheBooleanData("isnormal", true);

                    CacheUtil.cacheBooleanData("isoneshow", true);

                } else if (freeState.equals("abandon")) {
                    // The abandoned state clears coupons and the lower-price flag and turns on the
                    // tip prompt.
                    CacheUtil.cacheStringData("actcoupon", "");
                    CacheUtil.cacheBooleanData("showcouponuse", false);

                    CacheUtil.cacheBooleanData("showlower", false);

                    CacheUtil.cacheBooleanData("isnormal", false);

                    CacheUtil.cacheBooleanData("abandon", true);

                    CacheUtil.cacheBooleanData("istipshow", true);

                } else if (freeState.equals("discount1") || freeState.equals("discount2")) {

                    // Both discount states store the generated coupon list under "actcoupon" and
                    // enable the coupon-use display.
                    CacheUtil.setDataList("actcoupon", customCouponList(params));
                    CacheUtil.cacheBooleanData("showcouponuse", true);

                    CacheUtil.cacheBooleanData("isnormal", false);
                    CacheUtil.cacheBooleanData("istipshow", true);
                    CacheUtil.cacheBooleanData("isoneshow", false);

                    // getDiscountExpire must be an integer string; Integer.parseInt throws
                    // NumberFormatException otherwise, and so do the coupon builders below.
                    CacheUtil.cacheStringData("lastuserdate", DateUtil.getDatechuoStr(Integer.parseInt(params.getDiscountExpire())));


                    if (freeState.equals("discount2")) {
                        CacheUtil.cacheBooleanData("showlower", true);

                    } else if (freeState.equals("discount1")) {

                        // discount1 posts an event with an empty tag; discount2 sets the
                        // lower-price flag instead.
                        EventBusUtil.sendEvent(new Event(""));

                    }
                }

            }
        }
    }


    /**
     * 自定义优惠券信息
     */
    public static List<CouponJson.OutBean.CouponsBean> customCouponList(UserJson.OutBean.UserBean.ParamsBean params) {

        // Builds up to three synthetic coupons (month, quarter, year), one for each non-empty
        // discount period in params.
        List<CouponJson.OutBean.CouponsBean> actCoupons = new ArrayList<>();
        // The prices list is read by position: 0 for month, 1 for quarter, 2 for year. It must
        // have at least as many entries as the highest period present, or get() throws.
        List<UserJson.OutBean.PricesBean> prices = VipUtils.showMemberData(params.getDiscountMemberid());
        CouponJson.OutBean.CouponsBean coupon;

        if (!StringUtils.isEmpty(params.getDiscountMonth())) {
            coupon = new CouponJson.OutBean.CouponsBean();
            coupon.setCouponid("actber1");
            coupon.setMemberid(params.getDiscountMemberid());
            coupon.setCardtype("month");
            coupon.setPriceCNY(prices.get(0).getPriceCNY());
            coupon.setPriceUSD(prices.get(0).getPriceUSD());
            // The period is given in days and stored as hours, e.g. "30" becomes 720.
            coupon.setHours(Integer.parseInt(params.getDiscountMonth()) * 24);
            coupon.setExpire(Integer.parseInt(params.getDiscountExpire()));
            actCoupons.add(coupon);
        }


        if (!StringUtils.isEmpty(params.getDiscountQuarter())) {
            coupon = new CouponJson.OutBean.CouponsBean();
            coupon.setCouponid("actber2");
            coupon.setMemberid(params.getDiscountMemberid());
            coupon.setCardtype("quarter");
            coupon.setPriceCNY(prices.get(1).getPriceCNY());
            coupon.setPriceUSD(prices.get(1).getPriceUSD());
            coupon.setHours(Integer.parseInt(params.getDiscountQuarter()) * 24);
            coupon.setExpire(Integer.parseInt(params.getDiscountExpire()));
            actCoupons.add(coupon);
        }

        if (!StringUtils.isEmpty(params.getDiscountYear())) {
            coupon = new CouponJson.OutBean.CouponsBean();
            coupon.setCouponid("actber3");
            coupon.setMemberid(params.getDiscountMemberid());
            coupon.setCardtype("year");
            coupon.setPriceCNY(prices.get(2).getPriceCNY());
            coupon.setPriceUSD(prices.get(2).getPriceUSD());
            coupon.setHours(Integer.parseInt(params.getDiscountYear()) * 24);
            coupon.setExpire(Integer.parseInt(params.getDiscountExpire()));
            actCoupons.add(coupon);
        }

        return actCoupons;
    }


    /**
     * Sends content as feedback for the cached userId with an empty third argument. The result is
     * only logged.
     */
    public static void commitPay(String content) {


        SpeedDriver.feedback(CacheUtil.getStringData("userId", ""), content, "", new SpeedDriver.ResultReceiver() {
            @Override
            public void onResult(String state) {
                KLog.e("反馈的内容" + state);
            }
        });

    }


    /**
     * Reports whether the system package com.android.vpndialogs exists on the device; the lookup
     * is by name only.
     */
    public static boolean isVPNtv(Activity activity) {
        boolean vpn;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // the false case.
            activity.getPackageManager().getPackageInfo("com.android.vpndialogs", PackageManager.GET_ACTIVITIES);
            vpn = true;
        } catch (PackageManager.NameNotFoundException e) {
            vpn = false;
            e.printStackTrace();
        }

        KLog.d("是否有VPN服务***" + vpn);
        return vpn;
    }

    /**
     * Builds a plain-text block of user id, app version, device brand and model, OS version and
     * device id, one per line.
     */
    public static String feedUserStr() {

        StringBuilder builder = new StringBuilder();
        String userIdLabel = "用户ID：";
        String appVersionLabel = "手机发布版本：";
        String brandLabel = "手机品牌：";
        String androidVersionLabel = "Android版本：";
        String deviceIdLabel = "设备ID：";

        // Every line but the last ends in "\n", so the result has no trailing newline.
        builder.append(userIdLabel + CacheUtil.getStringData("userId", "") + "\n")
                .append(appVersionLabel + SystemUtils.getVersionCode(UIUtils.getContext()) + "-" + SystemUtils.getVerName(UIUtils.getContext()) + "\n")
                .append(brandLabel + SystemUtils.getDeviceBrand() + "-" + SystemUtils.getDeviceModel() + "\n")
                .append(androidVersionLabel + SystemUtils.getOSVersion() + "\n")
                .append(deviceIdLabel + DeviceIdUtil.getDeviceId(UIUtils.getContext()));

        return builder.toString();

    }

}
