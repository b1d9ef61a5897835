/*
 * Gathers the app's shared UI helpers: a one-time startup of SpeedDriver that wires its callbacks
 * to HomeFragment, several full-screen dialogs, a speed-test dialog and the purchase flow. Dialogs
 * and payments report back through OnCompleteListener, a callback that can also carry string
 * results. Many entry points call it on dismissal and again on any exception, so the caller's
 * chain still continues. A purchase goes from startCouponDialog or startPay to a channel method.
 * That method creates a server order through ServiceInterface, hands off to the channel helper,
 * and then either confirms the order with retries or asks the user and polls the order status. A
 * static wait dialog and static per-channel retry counters are shared by every flow of the same
 * kind.
 */
package cloud.dravenix.dravenix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cloud.dravenix.dravenix.activity.MainActivity;
import cloud.dravenix.dravenix.fragment.HomeFragment;
import cloud.dravenix.dravenix.utils.ServiceInterface;
import cloud.dravenix.dravenix.utils.camare.ChoosePicUtil;
import cloud.dravenix.dravenix.widget.ArcProgressbar;
import cloud.dravenix.dravenix.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stateless apart from the static fields below, so every helper is called statically and shares
 * that state process-wide.
 */
public class SpeedUtil {
    /**
     * Guards checkSpeedDriver so SpeedDriver.startup runs once per process; it is never reset to
     * false here.
     */
    private static boolean speedDriverStarted = false;

    /**
     * Chooses a string by HomeFragment.langChinese at call time, so a text built earlier keeps the
     * language that was active when it was built.
     */
    public static String getLangString(String chinese, String english) {
        if(HomeFragment.langChinese) {
            return chinese;
        } else {
            return english;
        }
    }

    /**
     * Safe to call from several places: the flag check and set come first, so later calls return
     * before touching SpeedDriver again.
     */
    public static void checkSpeedDriver(Context context) {
        if(speedDriverStarted) return;
        speedDriverStarted = true;

        // The callback object passed here is the only link from SpeedDriver back into the UI:
        // screen state, forced VPN stops and user updates all arrive through it.
        SpeedDriver.startup(context.getFilesDir().toString(), new SpeedDriver.SpeedCallback() {
            @Override
            public boolean isScreenOn() {
                // With no main activity yet, the screen is reported as on, which is the default
                // that keeps SpeedDriver from treating the device as idle.
                if(MainActivity.mainActivity==null) return true;
                DisplayManager dm = (DisplayManager) MainActivity.mainActivity.getSystemService(Context.DISPLAY_SERVICE);
                if (dm == null) return true;
                // Checks every display rather than only the default one, so an external display
                // that is still on counts as the screen being on.
                Display[] displays = dm.getDisplays();
                for (Display display : displays) {
                    if (display.getState() != Display.STATE_OFF) return true;
                }
                // Reached only when every display reports STATE_OFF; an empty display array also
                // ends here and reports off.
                return false;
            }

            @Override
            public void needStopVpn(String reason) {
                // Forwards the driver's reason string unchanged to HomeFragment, which owns the
                // VPN stop handling.
                HomeFragment.__onStopVpn(reason);
            }

            @Override
            public void userChanged(String params) {
                // The second argument is null because this path carries only the driver's
                // parameter string and no extra data.
                HomeFragment.__onUserResult(params, null);
            }
        });

        // Set right after startup, inside the one-time guard, so the mode is applied once together
        // with the callbacks.
        SpeedDriver.setProxyMode(2);
    }

    /**
     * Holds the single payment wait dialog between payStartWait and payStopWait; a new wait
     * replaces the reference without closing an older dialog.
     */
    static private Dialog paywaitDialog;
    /**
     * identity names a stored user parameter that records "do not show again". identity must not
     * be null, because isEmpty is called before the try block. When the parameter is already
     * nonzero, the dialog is skipped: other is shown as a toast and onComplete(true) fires at
     * once.
     */
    public static void showInfoDialog(final Activity context, String info, String identity, String other, final OnCompleteListener onComplete)
    {
        if(!identity.isEmpty() && SpeedDriver.getUserParamLong(identity,0)!=0) {
            showTips(context, other);
            if(onComplete!=null) onComplete.onComplete(true);
            return;
        }

        // Any failure while building the dialog still ends with onComplete(true), so callers that
        // chain on completion are never left waiting.
        try{
            final Dialog dialog = new Dialog(context, R.style.custom_dialog_tran);
            Window dialogWindow = dialog.getWindow();
            if(dialogWindow!=null){
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }
            // The content view must be set before findViewById; the lookups below depend on the
            // layout holding info_body, click_confirm and icon_confirm.
            dialog.setContentView(R.layout.dialog_info);

            TextView infobody = dialog.findViewById(R.id.info_body);
            infobody.setText(info);

            // Doubles as a checkbox: each tap flips a local flag and writes 1 or 0 under identity,
            // so the skip check above sees the latest choice the next time it runs.
            LinearLayout linearLayout = dialog.findViewById(R.id.click_confirm);
            // With no identity there is nothing to store, so the checkbox row is hidden and the
            // dialog is always shown.
            if(identity.isEmpty()) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    // The state lives in this listener instance and starts unchecked, whatever
                    // value is already stored for identity.
                    private boolean check = false;

                    @Override
                    public void onClick(View v) {
                        ImageView iconView = dialog.findViewById(R.id.icon_confirm);
                        if (check) {
                            check = false;
                            SpeedDriver.setUserParamLong(identity, 0);
                            iconView.setImageResource(R.drawable.uselect);
                        } else {
                            check = true;
                            SpeedDriver.setUserParamLong(identity, 1);
                            iconView.setImageResource(R.drawable.select);
                        }
                    }
                });
            }

            // Fires on every way the dialog closes (outside touch, back key or a programmatic
            // dismiss), so onComplete is always called with true.
            dialog.setOnDismissListener((DialogInterface dialogInterface) -> {
                if(onComplete!=null) onComplete.onComplete(true);
            });

            // Unlike the notify and yes/no dialogs, this one closes on an outside touch, which
            // also triggers the dismiss listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        } catch(Exception e) {
            e.printStackTrace();
            if(onComplete!=null) onComplete.onComplete(true);
        }
    }

    /**
     * Title and body dialog with a single OK button. The outside touch is disabled, so OK or the
     * platform back key are the only ways to close it, and both lead to onComplete(true) through
     * the dismiss listener.
     */
    public static void showNotifyDialog(final Activity context, String title, String info, final OnCompleteListener onComplete)
    {
        try{
            final Dialog dialog = new Dialog(context, R.style.custom_dialog_tran);
            Window dialogWindow = dialog.getWindow();
            if(dialogWindow!=null){
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }
            dialog.setContentView(R.layout.dialog_notify);

            TextView infotitle = dialog.findViewById(R.id.info_title);
            infotitle.setText(title);
            TextView infobody = dialog.findViewById(R.id.info_body);
            infobody.setText(info);

            // OK only dismisses; the callback comes from the dismiss listener, so it is not fired
            // twice.
            TextView ok = dialog.findViewById(R.id.info_ok);
            ok.setOnClickListener(v -> dialog.dismiss());

            dialog.setOnDismissListener((DialogInterface dialogInterface) -> {
                if(onComplete!=null) onComplete.onComplete(true);
            });

            // Only the outside touch is disabled; the dialog stays cancelable, so the back key
            // still dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch(Exception e) {
            e.printStackTrace();
            if(onComplete!=null) onComplete.onComplete(true);
        }
    }

    /**
     * Overload that shows a full-screen picture loaded from a local file path in place of title
     * and body text; tapping the picture closes it and reports true.
     */
    public static void showNotifyDialog(final Activity context, String imagePath, final OnCompleteListener onComplete)
    {
        try {
            final Dialog dialog = new Dialog(context, R.style.custom_dialog_tran);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }

            // The layout must provide act_pup_bg, which serves as both the image holder and the
            // close target.
            dialog.setContentView(R.layout.dialog_activity_item);
            RelativeLayout actBackground = dialog.findViewById(R.id.act_pup_bg);

            // 获取本地图片
            Bitmap bitmap = ChoosePicUtil.getLoacalBitmap(imagePath);
            // The bitmap is used as the layout's background, so it stretches to the full-screen
            // view.
            actBackground.setBackground(new BitmapDrawable(context.getResources(),bitmap));

            // A tap anywhere on the picture dismisses the dialog, and the dismiss listener then
            // reports completion.
            actBackground.setOnClickListener(v -> dialog.dismiss());

            dialog.setOnDismissListener((dialogInterface) -> {
                if(onComplete!=null) onComplete.onComplete(true);
            });

            // An exception at any step, such as a failed image load, is caught below and still
            // reports true, so the caller continues either way.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
                e.printStackTrace();
                if (onComplete != null) onComplete.onComplete(true);
        }
    }

    /**
     * Two-button confirmation: Yes reports true, No or the back key reports false. There is no
     * dismiss listener, so each path calls onComplete exactly once itself. A failure while
     * building the dialog reports false.
     */
    public static void showYesNoDialog(final Activity context, String title, String info, String yesbutton, String nobutton, final OnCompleteListener onComplete)
    {
        try{
            final Dialog dialog = new Dialog(context, R.style.custom_dialog_tran);
            Window dialogWindow = dialog.getWindow();
            if(dialogWindow!=null){
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }
            dialog.setContentView(R.layout.dialog_yesno);

            TextView infotitle = dialog.findViewById(R.id.info_title);
            infotitle.setText(title);
            TextView infobody = dialog.findViewById(R.id.info_body);
            infobody.setText(info);

            // The caller supplies the button labels, which lets the payment flows reuse this
            // dialog with "Contact service" as the true answer.
            TextView yes = dialog.findViewById(R.id.info_yes);
            yes.setText(yesbutton);
            yes.setOnClickListener(v -> {
                dialog.dismiss();
                if(onComplete!=null) onComplete.onComplete(true);
            });

            // No dismisses before reporting false, so any dialog the callback opens appears after
            // this one is gone.
            TextView no = dialog.findViewById(R.id.info_no);
            no.setText(nobutton);
            no.setOnClickListener(v -> {
                dialog.dismiss();
                if(onComplete!=null) onComplete.onComplete(false);
            });

            // Handles the back key itself and returns true to consume it, so the default cancel
            // does not also run and false is reported once.
            dialog.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    if(onComplete!=null) onComplete.onComplete(false);
                    return true;
                } else {
                    return false;
                }
            });

            // Outside taps are ignored so that the only answers are the two buttons or back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch(Exception e) {
            // Build failures count as a "no", which keeps callers on their cancel path.
            e.printStackTrace();
            if(onComplete!=null) onComplete.onComplete(false);
        }
    }

    /**
     * True while a speed test is running; the key listener reads it to block the back key until
     * the test ends or fails.
     */
    private static boolean testSpeeding = false;
    /**
     * Opens the speed-test dialog and starts SpeedDriver.testSpeed. The receiver callbacks fill in
     * IP, latency, throughput and a verdict. Closing the dialog in any way reports
     * onComplete(true); a build failure reports false.
     */
    public static void startTestSpeed(final Activity context, final OnCompleteListener onComplete)
    {
        try{
            final Dialog dialog = new Dialog(context, R.style.custom_dialog_tran);
            Window dialogWindow = dialog.getWindow();
            if(dialogWindow!=null){
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }

            dialog.setContentView(R.layout.dialog_test_speed);

            final ArcProgressbar speedPro = dialog.findViewById(R.id.speed_pro);
            final TextView speedDelay = dialog.findViewById(R.id.speed_delay);
            final TextView speedMbps = dialog.findViewById(R.id.speed_mbps);
            final TextView speedResult1 = dialog.findViewById(R.id.speed_result1);
            final TextView speedResult2 = dialog.findViewById(R.id.speed_result2);
            final TextView speed3rdTest = dialog.findViewById(R.id.speed_3rd_test);

            speedPro.setProgress(0);
            speedDelay.setText("");
            speedMbps.setText("");
            speedResult1.setText(getLangString("正在连接,请耐心等待...","Connecting, please wait..."));
            speedResult2.setText("");
            // The third-party test link stays hidden unless the final result is below 8 Mbps.
            speed3rdTest.setVisibility(View.GONE);

            // Set before the test starts, so back presses are blocked from the very first moment
            // of the test.
            testSpeeding = true;
            // Each receiver callback posts to the main thread handler, so the views are updated on
            // the main thread whichever thread SpeedDriver calls from.
            SpeedDriver.testSpeed(new SpeedDriver.TestReceiver() {
                @Override
                public void onNetworkError() {
                    // A network error ends the test: back and outside taps work again, and the
                    // hint depends on whether SpeedDriver reports a ready connection (suggesting
                    // another line) or not (suggesting a network check).
                    UtransmitApplication.getMainThreadHandler().post(() -> {
                        testSpeeding = false;
                        dialog.setCanceledOnTouchOutside(true);

                        if(SpeedDriver.isConnectReady()) {
                            speedResult1.setText(getLangString("哎呀网断啦, 试试其它线路吧~", "Net is broken. Please try another line."));
                        } else {
                            speedResult1.setText(getLangString("哎呀网断啦, 检查一下网络配置吧~", "Net is broken. Please check the network configurations."));
                        }
                    });
                }

                @Override
                public void onHostInfo(String ip, int latencyMs) {
                    // Replaces the "connecting" text with the public IP and shows latency as whole
                    // milliseconds, e.g. 45 becomes "45 ms".
                    UtransmitApplication.getMainThreadHandler().post(() -> {
                        speedResult1.setText(String.format(Locale.ENGLISH,getLangString("公网IP: %s","Public IP: %s"), ip));
                        speedDelay.setText(String.format(Locale.ENGLISH,"%d ms", latencyMs));
                    });
                }

                @Override
                public void onSpeedInfo(int progress, float mbps) {
                    // Called repeatedly as the test runs; the figure is shown with two decimals,
                    // e.g. 12.345 becomes "12.35 Mbps".
                    UtransmitApplication.getMainThreadHandler().post(() -> {
                        speedMbps.setText(String.format(Locale.ENGLISH,"%.2f Mbps", mbps));
                        speedPro.setProgress(progress);
                        // Intermediate updates stop here; only progress of 100 or more ends the
                        // test and chooses a verdict.
                        if (progress < 100) return;

                        // Clearing the flag lets the back key close the dialog again, and outside
                        // taps now dismiss it too.
                        testSpeeding = false;
                        dialog.setCanceledOnTouchOutside(true);

                        // Verdict bands are checked from the top: 30 and up, 15 to under 30, 8 to
                        // under 15, and anything lower. For example, 12.5 Mbps falls in the third
                        // band.
                        if (mbps >= 30) {
                            speedResult2.setText(getLangString("大人您的网速快的简直要飞起来了~","Your network is very fast!"));
                        } else if (mbps >= 15) {
                            speedResult2.setText(getLangString("大人您的网速还不错哦，看高清视频不在话下~","Your network is good. \nYou can watch HD video."));
                        } else if (mbps >= 8) {
                            speedResult2.setText(getLangString("大人您的网络还算流畅，如果本地网络带宽更大一些就更好了~","It would be better if the local network bandwidth be larger."));
                        } else {
                            speedResult2.setText(getLangString("大人您的网速不太理想，您可以尝试一下用第三方测速工具测试您的本地网络带宽~","Your network is not ideal. \nYou can try to test your local network bandwidth with a third-party tool."));
                            speed3rdTest.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            // Stops the VPN before the external test so the measurement does not pass through it.
            // The info dialog below uses the identity "testSpeed3rd", so once its checkbox is
            // ticked, later taps only show a toast.
            speed3rdTest.setOnClickListener(v -> {
                SpeedDriver.vpnstop();

                showInfoDialog(context, getLangString("为了保证测速结果准确，启动第三方测速将关闭加速哦 ~",
                        "To ensure the accuracy of the test results, VPN has been stopped."),
                        "testSpeed3rd", getLangString("已经关闭加速", "VPN has been stopped."), new OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        // Dismissing the test dialog here also fires its dismiss listener, so the
                        // caller's onComplete(true) runs before the browser opens.
                        dialog.dismiss();

                        // An ACTION_VIEW intent opens the third-party speed test page in whatever
                        // app handles web links.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse("https://www.speedtest.net/");
                        intent.setData(url);
                        context.startActivity(intent);
                    }
                });
            });

            // Reports true on every close, including after a network error or a finished test.
            dialog.setOnDismissListener((DialogInterface dialogInterface) -> {
                if(onComplete!=null) onComplete.onComplete(true);
            });

            // Returning true consumes the back key only while testSpeeding is set; once the test
            // ends, back falls through to the default cancel.
            dialog.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent event) -> testSpeeding && (event.getKeyCode() == KeyEvent.KEYCODE_BACK));

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch(Exception e) {
            e.printStackTrace();
            if(onComplete!=null) onComplete.onComplete(false);
        }
    }

    /**
     * Coupon offer dialog that leads to startPay. ignoreForDays above 0 enables a "do not show for
     * N days" checkbox, whose timestamp is stored under "startCouponDialog". memberDays plus
     * effectDays give the total length, and yuan or dollar is shown according to the language.
     */
    public static void startCouponDialog(final Activity context, final String info, String other, int ignoreForDays,
                                         String member, String timebox, String productId, int memberDays, int effectDays,
                                         double yuan, double dollar, String zhuanxiang, final String zhekou,
                                         OnCompleteListener onComplete) {
        // Suppression applies only when the caller passes a positive ignoreForDays; with 0 or less
        // the stored timestamp is never read.
        if(ignoreForDays>0) {
            // A value of 0 means the box was never ticked or was unticked; now minus 0 is far
            // larger than any window, so the dialog then shows.
            long ignoretime = SpeedDriver.getUserParamLong("startCouponDialog", 0);
            // The window is computed in long arithmetic because 1000L comes first; for example, 3
            // days gives 259,200,000 ms. Inside the window, other is shown as a toast and
            // onComplete(false) is reported.
            if(System.currentTimeMillis()-ignoretime<1000L*3600*24*ignoreForDays) {
                showTips(context, other);
                if(onComplete!=null) onComplete.onComplete(false);
                return;
            }
        }

        try {
            final Dialog dialog = new Dialog(context, R.style.custom_dialog_tran);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindow.setAttributes(lp);
            }
            // Only the exact string "member1" selects the vip1 layout and the "Golden" label
            // below; any other non-null value gets vip2 and "Diamond".
            if (member.equals("member1")) {
                dialog.setContentView(R.layout.dialog_coupon_vip1);
            } else {
                dialog.setContentView(R.layout.dialog_coupon_vip2);
            }

            final TextView infobody = dialog.findViewById(R.id.info_body);
            final TextView infomember = dialog.findViewById(R.id.info_member);
            final TextView infodays = dialog.findViewById(R.id.info_days);
            TextView infoprice = dialog.findViewById(R.id.info_price);
            TextView infoyuan = dialog.findViewById(R.id.info_yuan);
            TextView infozhuanxiang = dialog.findViewById(R.id.info_zhuanxiang);
            TextView infozhekou = dialog.findViewById(R.id.info_zhekou);
            LinearLayout clickConfirm = dialog.findViewById(R.id.click_confirm);
            TextView infoConfirm = dialog.findViewById(R.id.info_confirm);
            TextView infoNo = dialog.findViewById(R.id.info_no);
            TextView infoYes = dialog.findViewById(R.id.info_yes);

            // The checkbox row is hidden when there is no suppression window, matching the skip
            // check at the top.
            if(ignoreForDays<=0) {
                clickConfirm.setVisibility(View.GONE);
            } else {
                // The window length is shown in the label, e.g. 7 gives "No more display within 7
                // days."
                infoConfirm.setText(String.format(Locale.ENGLISH,getLangString("%d天内不再显示","No more display within %d days."), ignoreForDays));
                clickConfirm.setOnClickListener(new View.OnClickListener() {
                    private boolean check = false;
                    @Override
                    public void onClick(View v) {
                        ImageView iconView = dialog.findViewById(R.id.icon_confirm);
                        if (check) {
                            check = false;
                            SpeedDriver.setUserParamLong("startCouponDialog", 0);
                            iconView.setImageResource(R.drawable.uselect);
                        } else {
                            check = true;
                            // Stores the time of the tick, not the time the dialog was shown, so
                            // the window counts from when the user checked the box.
                            SpeedDriver.setUserParamLong("startCouponDialog", System.currentTimeMillis());
                            iconView.setImageResource(R.drawable.select);
                        }
                    }
                });
            }

            // The English suffixes below are empty, so in English the card label is just the VIP
            // name.
            String smember = "";
            if (member.equals("member1")) {
                smember = getLangString("黄金VIP","Golden VIP");
            } else {
                smember = getLangString("钻石VIP","Diamond VIP");
            }
            String stimebox="";
            // Unknown timebox values, including "year", fall to default and get the yearly label.
            switch (timebox) {
                case "month":
                    stimebox = smember + getLangString("月卡","");
                    break;
                case "quarter":
                    stimebox = smember + getLangString("季卡","");
                    break;
                case "half":
                    stimebox = smember + getLangString("半年卡","");
                    break;
                default:
                    stimebox = smember + getLangString("年卡","");
                    break;
            }
            // The title uses the summed days; for example, memberDays 30 and effectDays 7 give the
            // VIP label followed by "37 Days".
            String goodstitle = stimebox + String.format(Locale.ENGLISH,getLangString("%d天","%d Days"), memberDays+effectDays);
            String memberLabel = stimebox + " | ";

            infobody.setText(info);
            infomember.setText(memberLabel);
            // The split form "30+7 days" appears only when bonus days exist; with effectDays 0 it
            // reads "30 days".
            if (effectDays == 0) {
                infodays.setText(String.format(Locale.ENGLISH,getLangString("%d天","%d days"), memberDays));
            } else {
                infodays.setText(String.format(Locale.ENGLISH,getLangString("%d+%d天","%d+%d days"), memberDays, effectDays));
            }
            // The price is formatted with no decimals, so 30.0 shows as "30"; the Chinese UI shows
            // the yuan amount and the other language shows the dollar amount.
            if(HomeFragment.langChinese) {
                infoprice.setText(String.format(Locale.ENGLISH, "%.0f", yuan));
                infoyuan.setText("元");
            } else {
                infoprice.setText(String.format(Locale.ENGLISH, "%.0f", dollar));
                infoyuan.setText("$");
            }
            infozhuanxiang.setText(zhuanxiang);
            infozhekou.setText(zhekou);

            // Declining closes the offer and reports false, without storing anything.
            infoNo.setOnClickListener(v -> {
                dialog.dismiss();
                if (onComplete != null) onComplete.onComplete(false);
            });

            // Accepting closes the offer first, then opens the payment channel chooser; the
            // caller's onComplete is passed through, so startPay reports the final payment result.
            infoYes.setOnClickListener(v -> {
                dialog.dismiss();
                // startPay is given the summed day count, so the server sees memberDays plus
                // effectDays as one number.
                startPay(context, SpeedDriver.getUserInfoString("userid"), goodstitle, member, timebox, (memberDays + effectDays),  yuan, dollar, productId,onComplete);
            });

            // Back counts as declining and reports false; returning true stops the default cancel
            // from also running.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    if (onComplete != null) onComplete.onComplete(false);
                    return true;
                } else {
                    return false;
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            if (onComplete != null) onComplete.onComplete(false);
        }
    }

    /**
     * Shows a blocking spinner that back and outside taps cannot close, so only payStopWait ends
     * it. Errors are only logged, leaving the payment flow to continue without the spinner.
     */
    private static void payStartWait(final Activity context) {
        try {
            // Overwrites the shared field, so the most recent wait dialog is the one payStopWait
            // will close.
            paywaitDialog = new Dialog(context, R.style.custom_dialog_tran);
            Window dialogWindow = paywaitDialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
            paywaitDialog.setContentView(R.layout.dialog_paying);

            ImageView image = paywaitDialog.findViewById(R.id.d_load_iv);
            // The rotation comes from R.anim.rotating; a linear interpolator keeps the spin at
            // constant speed without easing at each turn.
            RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
            image.setAnimation(rotateAnimation);

            // Consumes every back key event, so the user cannot leave while an order is in
            // progress.
            paywaitDialog.setOnKeyListener((dialogInterface, keyCode, event) -> (keyCode == KeyEvent.KEYCODE_BACK));

            paywaitDialog.setCanceledOnTouchOutside(false);
            paywaitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no wait dialog is open, so it may be called on paths where payStartWait
     * never ran. Dismiss errors are logged and the field is still cleared.
     */
    private static void payStopWait() {
        if(paywaitDialog!=null)
        {
            try {
                paywaitDialog.dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Clearing the field makes a second call a no-op.
            paywaitDialog = null;
        }
    }

    /**
     * Bottom-sheet chooser for the payment channel. Each channel tap dismisses the chooser, shows
     * the wait dialog and starts that channel's flow, wrapped so the wait dialog closes before
     * onComplete receives the channel's result. Close or back reports false. rmb is used for the
     * CNY channels and usd for the USD ones.
     */
    public static void startPay(final Activity context, String userid, final String goodstitle, String member, String timebox, int days, double rmb, double usd, String productId, final OnCompleteListener onComplete) {
        try {
            final Dialog dialog = new Dialog(context, R.style.custom_dialog);

            Window form = dialog.getWindow();
            if (form != null) {
                WindowManager.LayoutParams params = form.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                form.setAttributes(params);
                // Anchored to the bottom with wrap-content height, so the chooser sits as a sheet
                // over the current screen.
                form.setGravity(Gravity.BOTTOM);
            }
            dialog.setContentView(R.layout.dialog_pay_channel);
            LinearLayout llAlipay = dialog.findViewById(R.id.pay_alipay_ll);
            LinearLayout llWechat = dialog.findViewById(R.id.pay_wechat_ll);
            LinearLayout llPaypal = dialog.findViewById(R.id.pay_paypal_ll);
            LinearLayout llGoogle = dialog.findViewById(R.id.pay_google_ll);
            RelativeLayout btnClose = dialog.findViewById(R.id.pay_close_btn);
            TextView btnNext = dialog.findViewById(R.id.pay_next);

            // When the "examine" user parameter is 1, which is also the default if it was never
            // set, only the Google row stays visible.
            if (SpeedDriver.getUserParamLong("examine", 1) == 1) {
                llAlipay.setVisibility(View.GONE);
                llWechat.setVisibility(View.GONE);
                llPaypal.setVisibility(View.GONE);
            }

            // The chooser is dismissed before the wait dialog opens, so the two dialogs never
            // overlap.
            llAlipay.setOnClickListener(v -> {
                dialog.dismiss();
                payStartWait(context);
                startAlipay(context, userid, goodstitle, member, timebox, days, rmb, new OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        // The same pattern holds for every channel: stop the wait first, then
                        // forward success unchanged.
                        payStopWait();
                        if (onComplete != null) onComplete.onComplete(success);
                    }
                });
            });

            llWechat.setOnClickListener(v -> {
                dialog.dismiss();
                payStartWait(context);
                startWxpay(context, userid, goodstitle, member, timebox, days, rmb, new OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        payStopWait();
                        if (onComplete != null) onComplete.onComplete(success);
                    }
                });
            });

            llPaypal.setOnClickListener(v -> {
                dialog.dismiss();
                payStartWait(context);
                startPaypal(context, userid, goodstitle, member, timebox, days, usd, new OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        payStopWait();
                        if (onComplete != null) onComplete.onComplete(success);
                    }
                });
            });

            // This channel receives productId as well as usd; the other channels do not use
            // productId.
            llGoogle.setOnClickListener(v -> {
                dialog.dismiss();
                payStartWait(context);
                // startGooglePay passes this wrapper straight on to SpeedUtilGoogle, so the wait
                // dialog closes when that helper reports.
                startGooglePay(context, userid, goodstitle, member, timebox, days, usd, productId, new OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        payStopWait();
                        if (onComplete != null) onComplete.onComplete(success);
                    }
                });
            });

            // Closing without choosing reports false and starts no order.
            btnClose.setOnClickListener(v -> {
                dialog.dismiss();
                if (onComplete != null) onComplete.onComplete(false);
            });
            // The Next button never proceeds; it only reminds the user to tap a channel row.
            btnNext.setOnClickListener(v -> showTips(context, getLangString("请选择一种支付方式","Please choose one payment method.")));

            // Back is handled like the close button and consumed, so false is reported once.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialogInterface.dismiss();
                    if (onComplete != null) onComplete.onComplete(false);
                    return true;
                } else {
                    return false;
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            if (onComplete != null) onComplete.onComplete(false);
        }
    }

    /**
     * Retry counters for each channel's query and completion loops. They are static and shared by
     * all flows of the same channel, and each loop resets its counter to 0 before it starts.
     */
    private static int queryAlipayCount=0, completeAlipayCount=0, queryWeixinCount=0, completeWxpayCount=0, queryPaypalCount=0, completePaypalCount=0;

    /**
     * Alipay flow: creates a CNY order for the amount in cents, e.g. 30 yuan becomes 3000, then
     * runs the Alipay helper. On success it confirms the order; otherwise it asks whether the user
     * actually paid and, if so, polls the order status.
     */
    static void startAlipay(final Activity context, final String userid, final String goodstitle, String member, String timebox, int memberDays, double yuan, final OnCompleteListener onComplete) {
        // A null extra-data map is passed because this channel needs only the common order fields.
        ServiceInterface.payOrderStart(userid, member, timebox, memberDays, "alipay", "CNY", (int) (yuan * 100.0), null, goodstitle, new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    showTips(context, getLangString("网络错误，请稍后重试","Network error, please try later."));
                    if (onComplete != null) onComplete.onComplete(false);
                    return;
                }

                // getResult reads this listener's own result map, so orderid and notifyurl are
                // whatever was stored on it through putResult before onComplete ran; a missing key
                // reads as "".
                final String orderid = getResult("orderid"), notifyurl = getResult("notifyurl");

                // The yuan amount goes to the helper as the original double, while the server
                // order was created in cents.
                SpeedUtilAlipay.startAlipay(context, orderid, goodstitle, yuan, notifyurl, new OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        // Success from the helper leads straight to server confirmation, with its
                        // retry counter reset first.
                        if (success) {
                            completeAlipayCount = 0;
                            completeAlipay(context, userid, orderid, onComplete);
                        } else {
                            // A failed or cancelled payment is not final: the user is asked, and
                            // only a "Payment success" answer leads to the status query; "Payment
                            // failed" reports false.
                            showYesNoDialog(context, getLangString("支付问题","Payment issues"),
                                    getLangString("正在为您查询订单，您本次支付是否成功?","We are inquiring about this order. Are you successful in this payment?"),
                                    getLangString("支付成功","Payment success"),
                                    getLangString("支付失败","Payment failed"),
                                    new OnCompleteListener() {
                                        @Override
                                        public void onComplete(boolean success) {
                                            if (!success) {
                                                if (onComplete != null) onComplete.onComplete(false);
                                                return;
                                            }

                                            // The expected value is recomputed in cents so it can
                                            // be compared with the server's payvalue string.
                                            queryAlipayCount = 0;
                                            queryAlipay(context, userid, orderid, (int) (yuan * 100.0), onComplete);
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    /**
     * Queries the order status and treats it as paid only when the query succeeds and payvalue
     * equals the expected cents written with no decimals, e.g. "3000". Each mismatch increments
     * the shared counter, and the fourth failure gives up with an info dialog.
     */
    private static void queryAlipay(final Activity context, final String userid, final String orderid, final int alipayvalue, final OnCompleteListener onComplete) {
        ServiceInterface.payQuery(orderid, "alipay", new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                // getResult never returns null, so equals is safe here even when the key is
                // missing.
                if (success && getResult("payvalue").equals(String.format(Locale.ENGLISH, "%d", alipayvalue))) {
                    completeAlipayCount = 0;
                    completeAlipay(context, userid, orderid, onComplete);
                    return;
                }

                // The prefix increment means failures 1 to 3 offer a retry and failure 4 ends the
                // loop.
                if (++queryAlipayCount > 3) {
                    showInfoDialog(context, getLangString("非常抱歉未能查询到您的订单，请联系人工客服处理","Failed to query this order, please contact customer service."), "", "", onComplete);
                } else {
                    // Here "Contact service" is the true answer: it opens support and reports
                    // false, while "Inquire again" re-runs the query without resetting the
                    // counter.
                    showYesNoDialog(context, getLangString("支付问题","Payment issues"),
                            getLangString("未能查询到您的订单，您可以尝试重新查询或者联系人工客服处理","Failed to query this order, you can try to inquire again or contact customer service."),
                            getLangString("联系客服","Contact service"),
                            getLangString("继续查询","Inquire again"),
                            new OnCompleteListener() {
                                @Override
                                public void onComplete(boolean success) {
                                    if (success) {
                                        MainActivity.consultService();
                                        if (onComplete != null) onComplete.onComplete(false);
                                    } else {
                                        // The recursion is user-driven: each retry waits for a
                                        // button press, so the loop is bounded by the counter.
                                        queryAlipay(context, userid, orderid, alipayvalue, onComplete);
                                    }
                                }
                            });
                }
            }
        });

    }

    /**
     * Confirms the paid order with the server. Failures retry after 1000 ms on the main thread.
     * After the fourth failure the user is told the order may still take effect, and true is
     * reported anyway, because the payment itself went through.
     */
    private static void completeAlipay(final Activity context, final String userid, final String orderid, final OnCompleteListener onComplete) {
        // A null extra map is passed, as the Alipay confirmation needs only the user and order
        // ids.
        ServiceInterface.payOrderComplete(userid, orderid, null, new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                // Server confirmation is the only path that reports true without a warning dialog.
                if (success) {
                    if (onComplete != null) onComplete.onComplete(true);
                } else {
                    // With the counter reset to 0 by the caller, attempts 1 to 4 are made, and the
                    // fourth failure shows the notice.
                    if (++completeAlipayCount > 3) {
                        showNotifyDialog(context, getLangString("支付问题","Payment issues"),
                                getLangString("由于网络问题，您本次订单还没有完成。通常情况下，订单会自动生效。如果您发现订单没有生效，请联系客服处理。","Due to network problems, your order has not been completed. Usually, the order will be automatically effective. If you find that the order is not effective, please contact customer service."),
                                null);
                        // Reports true even though confirmation failed, so the caller treats the
                        // purchase as done.
                        if (onComplete != null) onComplete.onComplete(true);
                    } else {
                        // The retry is posted with a delay rather than looped at once, spacing the
                        // four attempts about a second apart.
                        UtransmitApplication.getMainThreadHandler().postDelayed(() -> completeAlipay(context, userid, orderid, onComplete), 1000L);
                    }
                }
            }
        });
    }

    /**
     * WeChat Pay flow: like the Alipay one, but the server order carries extra fields and returns
     * a prepay id, which WXPayEntryActivity uses to launch payment.
     */
    private static void startWxpay(final Activity context, final String userid, final String goodstitle, String member, String timebox, int memberDays, double yuan, final OnCompleteListener onComplete) {
        Map<String, String> otherdata = new HashMap<>();
        // total_fee is written with "%f", i.e. six decimals, so 30 becomes "30.000000", while the
        // order amount argument is in cents.
        otherdata.put("total_fee", String.format(Locale.ENGLISH, "%f", yuan));
        otherdata.put("body", goodstitle);

        // The channel key "weixin" is also used by the status query for this channel.
        ServiceInterface.payOrderStart(userid, member, timebox, memberDays, "weixin", "CNY", (int) (yuan * 100.0), otherdata, goodstitle, new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    showTips(context, getLangString("网络错误，请稍后重试","Network error, please try later."));
                    if (onComplete != null) onComplete.onComplete(false);
                    return;
                }

                // Both ids come from this listener's result map; a missing prepayid reads as an
                // empty string.
                final String orderid = getResult("orderid");
                String prepayid = getResult("prepayid");

                // The handoff result decides between direct confirmation and the ask-then-query
                // path, as in the Alipay flow.
                WXPayEntryActivity.startWxpay(context, prepayid, new OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            completeWxpayCount = 0;
                            completeWxpay(context, userid, orderid, onComplete);
                        } else {
                            showYesNoDialog(context, getLangString("支付问题","Payment issues"),
                                    getLangString("正在为您查询订单，您本次支付是否成功?","We are inquiring about this order. Are you successful in this payment?"),
                                    getLangString("支付成功","Payment success"),
                                    getLangString("支付失败","Payment failed"),
                                    new OnCompleteListener() {
                                        @Override
                                        public void onComplete(boolean success) {
                                            if (!success) {
                                                if (onComplete != null) onComplete.onComplete(false);
                                                return;
                                            }
                                            queryWeixinCount = 0;
                                            queryweixin(context, userid, orderid, (int) (yuan * 100.0), onComplete);
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    /**
     * Same status check as the Alipay query: success plus an exact cents match confirms the order,
     * and otherwise up to three user-driven retries are offered before giving up.
     */
    private static void queryweixin(final Activity context, final String userid, final String orderid, final int weixinvalue, final OnCompleteListener onComplete) {
        ServiceInterface.payQuery(orderid, "weixin", new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                // The match is exact text, so a payvalue of "3000.00" would not equal the expected
                // "3000".
                if (success && getResult("payvalue").equals(String.format(Locale.ENGLISH, "%d", weixinvalue))) {
                    completeWxpayCount = 0;
                    completeWxpay(context, userid, orderid, onComplete);
                    return;
                }

                // The fourth mismatch shows an info dialog with no identity, so it cannot be
                // suppressed, and its dismissal reports true to onComplete.
                if (++queryWeixinCount > 3) {
                    showInfoDialog(
                            context,
                            getLangString("非常抱歉未能查询到您的订单，请联系人工客服处理","Failed to query this order, please contact customer service."),
                            "","", onComplete);
                } else {
                    showYesNoDialog(context, getLangString("支付问题","Payment issues"),
                            getLangString("未能查询到您的订单，您可以尝试重新查询或者联系人工客服处理","Failed to query this order, you can try to inquire again or contact manual customer service."),
                            getLangString("联系客服","Contact service"),
                            getLangString("继续查询","Inquire again"),
                            new OnCompleteListener() {
                                @Override
                                public void onComplete(boolean success) {
                                    if (success) {
                                        MainActivity.consultService();
                                        if (onComplete != null) onComplete.onComplete(false);
                                    } else {
                                        queryweixin(context, userid, orderid, weixinvalue, onComplete);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Confirms a WeChat Pay order with up to four attempts one second apart; the final failure
     * still reports true after showing a notice.
     */
    private static void completeWxpay(final Activity context, final String userid, final String orderid, final OnCompleteListener onComplete) {
        ServiceInterface.payOrderComplete(userid, orderid, null, new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    if (onComplete != null) onComplete.onComplete(true);
                } else {
                    // The counter is shared with any other WeChat Pay flow and was reset to 0 just
                    // before this loop began.
                    if (++completeWxpayCount > 3) {
                        showNotifyDialog(context, getLangString("支付问题","Payment issues"),
                                getLangString("由于网络问题，您本次订单还没有完成。通常情况下，订单会自动生效。如果您发现订单没有生效，请联系客服处理。","Due to network problems, your order has not been completed. Usually, the order will be automatically effective. If you find that the order is not effective, please contact customer service."),
                                null);
                        if (onComplete != null) onComplete.onComplete(true);
                    } else {
                        UtransmitApplication.getMainThreadHandler().postDelayed(() -> completeWxpay(context, userid, orderid, onComplete), 1000L);
                    }
                }
            }
        });
    }

    /**
     * PayPal flow in USD cents, e.g. 9.99 becomes 999 in the order request. After the PayPal
     * helper reports success, the PayPal order id it returned is sent along when the order is
     * confirmed.
     */
    private static void startPaypal(final Activity context, final String userid, final String goodstitle, String member, String timebox, int memberDays, double usd, final OnCompleteListener onComplete) {
        ServiceInterface.payOrderStart(userid, member, timebox, memberDays, "paypal", "USD", (int) (usd * 100.0), null, goodstitle, new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    showTips(context, getLangString("网络错误，请稍后重试","Network error, please try later."));
                    if (onComplete != null) onComplete.onComplete(false);
                    return;
                }

                final String orderid = getResult("orderid");

                // This helper takes no Activity, unlike the Alipay and Google helpers.
                SpeedUtilPaypal.startPaypal(orderid, goodstitle, usd, new OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            completePaypalCount = 0;
                            // This getResult reads the inner listener, the one given to
                            // SpeedUtilPaypal, so the PayPal order id is whatever that helper
                            // stored on it.
                            completePaypal(context, userid, orderid, getResult("paypalOrderid"), onComplete);
                        } else {
                            showYesNoDialog(context, getLangString("支付问题","Payment issues"),
                                    getLangString("正在为您查询订单，您本次支付是否成功?","We are inquiring about this order. Are you successful in this payment?"),
                                    getLangString("支付成功","Payment success"),
                                    getLangString("支付失败","Payment failed"),
                                    new OnCompleteListener() {
                                        @Override
                                        public void onComplete(boolean success) {
                                            if (!success) {
                                                if (onComplete != null) onComplete.onComplete(false);
                                                return;
                                            }
                                            // On the query path there is no PayPal order id, so
                                            // completion later receives "".
                                            queryPaypalCount = 0;
                                            queryPaypal(context, userid, orderid, (int) (usd * 100.0), onComplete);
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    /**
     * Status check for PayPal orders, with the same exact-cents rule and the same three
     * user-driven retries.
     */
    private static void queryPaypal(final Activity context, final String userid, final String orderid, final int paypalvalue, final OnCompleteListener onComplete) {
        ServiceInterface.payQuery(orderid, "paypal", new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                if (success && getResult("payvalue").equals(String.format(Locale.ENGLISH, "%d", paypalvalue))) {
                    completePaypalCount = 0;
                    // Confirms with an empty PayPal order id, because the query result is not read
                    // for one here.
                    completePaypal(context, userid, orderid, "", onComplete);
                    return;
                }

                if (++queryPaypalCount > 3) {
                    showInfoDialog(context,
                            getLangString("非常抱歉未能查询到您的订单，请联系人工客服处理","Failed to query this order, please contact customer service."),
                            "", "", onComplete);
                } else {
                    showYesNoDialog(context, getLangString("支付问题","Payment issues"),
                            getLangString("未能查询到您的订单，您可以尝试重新查询或者联系人工客服处理","Failed to query this order, you can try to inquire again or contact customer service."),
                            getLangString("联系客服","Contact service"),
                            getLangString("继续查询","Inquire again"),
                            new OnCompleteListener() {
                                @Override
                                public void onComplete(boolean success) {
                                    if (success) {
                                        MainActivity.consultService();
                                        if (onComplete != null) onComplete.onComplete(false);
                                    } else {
                                        queryPaypal(context, userid, orderid, paypalvalue, onComplete);
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Confirms a PayPal order, adding the PayPal order id to the extra data; it retries like the
     * other completion loops and reports true after the fourth failure.
     */
    private static void completePaypal(final Activity context, final String userid, final String orderid, final String paypalOrderId, final OnCompleteListener onComplete) {
        Map<String, String> otherdata = new HashMap<>();
        // The key is always put, even with an empty value when called from the query path.
        otherdata.put("paypalOrderid", paypalOrderId);
        ServiceInterface.payOrderComplete(userid, orderid, otherdata, new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    if (onComplete != null) onComplete.onComplete(true);
                } else {
                    if (++completePaypalCount > 3) {
                        showNotifyDialog(context, getLangString("支付问题","Payment issues"),
                                getLangString("由于网络问题，您本次订单还没有完成。通常情况下，订单会自动生效。如果您发现订单没有生效，请联系客服处理。","Due to network problems, your order has not been completed. Usually, the order will be automatically effective. If you find that the order is not effective, please contact customer service."),
                                null);
                        if (onComplete != null) onComplete.onComplete(true);
                    } else {
                        UtransmitApplication.getMainThreadHandler().postDelayed(() -> completePaypal(context, userid, orderid, paypalOrderId, onComplete), 1000L);
                    }
                }
            }
        });
    }

    /**
     * Google flow: creates a USD order, then hands billing entirely to SpeedUtilGoogle; this class
     * runs no query or retry loop for it.
     */
    private static void startGooglePay(final Activity context, final String userid, final String goodstitle, String member, String timebox, int memberDays, double usd, String productId, final OnCompleteListener onComplete) {
        ServiceInterface.payOrderStart(userid, member, timebox, memberDays, "google", "USD", (int) (usd * 100.0), null, goodstitle, new OnCompleteListener() {
            @Override
            public void onComplete(boolean success) {
                if (!success) {
                    showTips(context, getLangString("网络错误，请稍后重试","Network error, please try later."));
                    if (onComplete != null) onComplete.onComplete(false);
                    return;
                }

                final String orderid = getResult("orderid");

                // onComplete is passed as is, so the final result and the closing of the wait
                // dialog depend on that helper calling it.
                SpeedUtilGoogle.startBilling(context, userid, orderid, productId, onComplete);
            }
        });
    }

    /**
     * Short toast helper used for skipped dialogs and error hints.
     */
    public static void showTips(Activity context, String info) {
        // Null or empty text shows nothing, so callers may pass an empty "other" string to skip
        // the toast.
        if(info!=null && !info.isEmpty())
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callback used by every flow here; besides the success flag it carries string results that a
     * producer stores through putResult before calling onComplete.
     */
    public abstract static class OnCompleteListener {
        /**
         * Created lazily on the first putResult, so a listener that never receives results holds
         * no map.
         */
        private Map<String, String> results;
        /**
         * A repeated key overwrites the earlier value.
         */
        public void putResult(String key, String value) {
            if(results==null) results = new HashMap<>();
            results.put(key, value);
        }
        /**
         * Never returns null: a missing map or a missing key both give "", which lets callers
         * compare results with equals directly.
         */
        public String getResult(String key) {
            if(results==null) return "";
            String value = results.get(key);
            if(value==null) return "";
            return value;
        }
        /**
         * Invoked once per outcome on the paths in this class; the boolean's meaning (paid,
         * confirmed, accepted or simply closed) depends on the method that calls it.
         */
        public abstract void onComplete(boolean success);
    }
}
