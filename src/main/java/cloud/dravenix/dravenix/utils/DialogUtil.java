/*
 * Builds the app's dialogs and shows them over an Activity. Four factory methods make a Dialog
 * from a layout with a set theme, size and position; the show methods fill one layout, wire its
 * buttons and in most cases show it only while the activity is not finishing. A button choice is
 * passed on by posting a named Event through EventBusUtil, by storing a flag through CacheUtil, or
 * by acting on the activity directly (finishing it, restarting a class, opening a store page). Two
 * static slots limit how many dialogs of a kind can be open: netdialog is shared by showNetDialog
 * and showOtherDialog, and mDialog, with ivload, tvload and rotateAnimation, holds the loading
 * spinner, which showDialog opens and closeDialog must later clear. Every method touches views, so
 * calls belong on the main thread.
 */
package cloud.dravenix.dravenix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.utils.eventbus.Event;
import cloud.dravenix.dravenix.utils.eventbus.EventBusUtil;

import com.socks.library.KLog;

/**
 * The unchecked warning being suppressed comes from the generic cast in $$, which lets callers
 * assign a found view straight to a TextView, ToggleButton or LinearLayout field.
 */
@SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
public class DialogUtil {
    // Shared by showNetDialog and showOtherDialog. Only one of the two can be open at a time, and
    // each of their buttons, back, or a finishing activity sets it back to null so the next call
    // can build a fresh dialog.
    public static Dialog netdialog;
    // Back cancels a notice dialog; if it is still the one in netdialog, the guard is freed.
    private static final DialogInterface.OnCancelListener resetNetDialog = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (netdialog == dialog){
                netdialog = null;
            }
        }
    };
    // Loading dialog built by showDialog. While it is non-null, further showDialog calls do
    // nothing; only closeDialog sets it back to null. It stays set even when showDialog built it
    // for a finishing activity and never showed it.
    public static Dialog mDialog;
    // Checkbox state for the policy dialog. Each new policy dialog sets it from its toggle, so a
    // value left by an earlier dialog does not carry over.
    public static boolean ischoose;
    // Views from the loading layout plus the spin animation that runs on ivload; closeDialog
    // clears that animation before dismissing mDialog.
    public static ImageView ivload;
    public static TextView tvload;
    public static RotateAnimation rotateAnimation;


    // Looks the id up in the dialog's content view and casts to the type the caller assigns it to.
    // Because the generic cast is erased, a wrong view type fails with ClassCastException at the
    // caller's assignment, not here; an id missing from the layout gives null.
    public static <T extends View> T $$(Dialog dialog, int viewId) {
        return (T) dialog.findViewById(viewId);
    }

    // Full-width, content-height dialog pinned to the bottom of the screen with the custom_dialog
    // style; the share sheet uses it. A new LayoutParams holding only width and height is set on
    // the window rather than editing the current one, and gravity is applied to the window
    // afterwards.
    public static Dialog baseUIwindow(Context context, int layoutId) {
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 低版本系统开启矢量图资源兼容
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        // The content is set after window sizing and after the vector-compat switch above; that
        // switch is a global AppCompat setting, so it must be on before a layout with vector
        // drawables is inflated on older systems.
        dialog.setContentView(layoutId);
        return dialog;
    }


    // Same sizing as baseUIwindow but with the default dialog theme and no gravity call, so the
    // window keeps its default position; showDialog builds the loading dialog with it.
    public static Dialog baseDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 低版本系统开启矢量图资源兼容
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        dialog.setContentView(layoutId);
        return dialog;
    }
    // Dialog sized to its content in both directions with the custom_dialog_tran style; the
    // policy, notice, language, tips, rating and coupon dialogs all use it.
    public static Dialog basewrapDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context,R.style.custom_dialog_tran);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 低版本系统开启矢量图资源兼容
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        dialog.setContentView(layoutId);
        return dialog;
    }

    // Unlike the other factories, it edits the window's existing attributes instead of replacing
    // them, so theme settings other than width and height survive while the dialog fills the whole
    // screen.
    public static Dialog basematchDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context,R.style.custom_dialog_tran);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height =WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 低版本系统开启矢量图资源兼容
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        dialog.setContentView(layoutId);
        return dialog;
    }


    // Consent dialog that can only be left by agreeing while the box is ticked or by closing,
    // which also finishes the activity.
    public static void showpPolicyView(Activity context) {
        Dialog popdialog = basewrapDialog(context, R.layout.dialog_policy_view);
        TextView tvClose = $$(popdialog, R.id.close_btn);
        TextView btnagree = $$(popdialog, R.id.btn_agree);
        ToggleButton cbagree = $$(popdialog, R.id.cb_agree);
        LinearLayout layout = $$(popdialog, R.id.ll_agree);
        // Seeded from the toggle's state as inflated, so a value left over from an earlier dialog
        // is dropped; after this only the checked-change listener below writes it.
        ischoose = cbagree.isChecked();

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popdialog.dismiss();
                // Closing stores a refusal: the cached launch count goes back to 0 and isagree to
                // false before the activity finishes, so nothing from this session counts as
                // agreement.
                CacheUtil.cacheIntData("luncherCount", 0);
                CacheUtil.cacheBooleanData("isagree",false);
                context.finish();
            }
        });

        btnagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement is stored and the dialog closed only while the box is ticked;
                // otherwise the dialog stays open and a toast asks the user to tick the box first.
                if (ischoose){
                    CacheUtil.cacheBooleanData("isagree",true);
                    popdialog.dismiss();
                }else {
                    UIUtils.showToastStr("请选中已阅读隐私条例按钮");
                }
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the toggle. setChecked fires the listener below whenever
                // the state changes, and that listener updates ischoose and the button look, so
                // this branch does not write ischoose itself.
                if (ischoose){
                    cbagree.setChecked(false);
                }else {
                    cbagree.setChecked(true);
                }
            }
        });

        cbagree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The agree button's background shows readiness, solid blue when ticked and light
                // blue when not; the button stays clickable either way and its click handler does
                // the actual check.
                if (isChecked){
                    btnagree.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue));
                    ischoose = true;
                }else {
                    btnagree.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue_light));
                    ischoose = false;
                }
            }
        });

        popdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back key events that are not auto-repeats are consumed; the release of a back
                // press has repeat count 0, so back can never cancel this dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Outside touches are ignored, so the dialog closes only through agree or close.
        popdialog.setCanceledOnTouchOutside(false);
        // For a finishing activity the dialog is built and wired but never shown.
        if (context != null && !context.isFinishing()) {
            popdialog.show();
        }
    }


    // type picks title, background and content: 0 uses the net strings, 1 shows ts_free_vip, 111
    // and 222 show the free-speed tips. Any other type leaves the layout's own title and content
    // and goes through the single-button branch below.
    public static void showNetDialog(Activity activity, int type) {
        // Does nothing while netdialog holds a dialog, whether it came from this method or from
        // showOtherDialog, so repeated calls never stack notices.
        if (netdialog==null){
            netdialog = basewrapDialog(activity,R.layout.dialog_shopping_item);
            // Clears the window background so only what the layout draws is visible around the
            // content.
            netdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置窗口背景
            TextView tvTitle = $$(netdialog,R.id.up_title);
            TextView tvNo = $$(netdialog,R.id.up_no);
            TextView tvYes = $$(netdialog,R.id.up_yes);
            TextView tvTip = $$(netdialog,R.id.up_content);
            TextView tvTime = $$(netdialog,R.id.up_time);
            tvTime.setVisibility(View.GONE);
            LinearLayout layout = $$(netdialog,R.id.up_title_bg);

            if (type == 0){
                tvTitle.setText(activity.getString(R.string.dia_net_title));
                layout.setBackgroundResource(R.mipmap.dialog_net_title);
                tvTip.setText(activity.getString(R.string.dia_net_error));
            }else if (type == 1){
                tvTitle.setText(activity.getString(R.string.dia_warn_title));
                layout.setBackgroundResource(R.mipmap.dialog_title_bg);
                tvTip.setText(activity.getString(R.string.ts_free_vip));
            }else if (type == 111){
                tvTitle.setText(activity.getString(R.string.dia_warn_title));
                layout.setBackgroundResource(R.mipmap.dialog_title_bg);
                tvTip.setText(activity.getString(R.string.dia_free_speed_tip));
            }else if (type == 222){
                tvTitle.setText(activity.getString(R.string.dia_warn_title));
                layout.setBackgroundResource(R.mipmap.dialog_title_bg);
                tvTip.setText(activity.getString(R.string.dia_free_speed_open));
            }

            // Buttons are set by a second switch on type: 111 and 222 keep both buttons, every
            // other type hides tvNo and keeps one confirm button.
            if (type == 111){
                tvNo.setText(activity.getString(R.string.dia_i_know));
                tvNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For 111 the left button posts goOpen before closing; the right button,
                        // same as for 222, calls VipUtils.cacheNumtime with freelow and posts
                        // goShopping.
                        EventBusUtil.sendEvent(new Event<>("goOpen"));
                        // Dismissing and then nulling netdialog is what lets the next
                        // showNetDialog or showOtherDialog build a dialog; dismiss alone does not
                        // fire the cancel listener, so the slot would stay taken.
                        if (netdialog != null){
                            netdialog.dismiss();
                            netdialog = null;
                        }
                    }
                });
                tvYes.setText(activity.getString(R.string.dia_buy_vip));
                tvYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VipUtils.cacheNumtime("freelow");
                        EventBusUtil.sendEvent(new Event<>("goShopping"));
                        if (netdialog != null){
                            netdialog.dismiss();
                            netdialog = null;
                        }
                    }
                });
            } else if (type == 222) {
                // For 222 the left button only closes; no event is posted and nothing is cached.
                tvNo.setText(activity.getString(R.string.dia_think));
                tvNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (netdialog != null){
                            netdialog.dismiss();
                            netdialog = null;
                        }
                    }
                });
                tvYes.setText(activity.getString(R.string.dia_buy_vip));
                tvYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VipUtils.cacheNumtime("freelow");
                        EventBusUtil.sendEvent(new Event<>("goShopping"));
                        if (netdialog != null){
                            netdialog.dismiss();
                            netdialog = null;
                        }
                    }
                });
            }else {
                tvNo.setVisibility(View.GONE);
                tvYes.setText(activity.getString(R.string.dia_i_know));
                tvYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the network-error variant, type 0, posts stopvpn on confirm; type 1
                        // and unknown types just close and free the slot.
                        if (type == 0){
                            EventBusUtil.sendEvent(new Event<>("stopvpn"));
                        }
                        if (netdialog != null){
                            netdialog.dismiss();
                            netdialog = null;
                        }
                    }
                });
            }

            // Outside touches are ignored. The buttons, and back through the cancel listener, reset
            // netdialog.
            netdialog.setCanceledOnTouchOutside(false);
            netdialog.setOnCancelListener(resetNetDialog);
            // If the activity is finishing, the dialog is not shown and netdialog is reset.
            if (activity != null && !activity.isFinishing()) {
                netdialog.show();
            } else {
                netdialog = null;
            }
        }
    }

    // Shares netdialog and the same layout with showNetDialog, so it is skipped while either
    // dialog is open. Every type gets a single dia_i_know button whose event depends on type: 2
    // posts stopvpn, 30 gameapp, 31 normalapp, and 1 none.
    public static void showOtherDialog(Activity activity, int type) {
        if (netdialog==null){
            netdialog = basewrapDialog(activity,R.layout.dialog_shopping_item);
            netdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置窗口背景
            TextView tvTitle = $$(netdialog,R.id.up_title);
            TextView tvNo = $$(netdialog,R.id.up_no);
            TextView tvYes = $$(netdialog,R.id.up_yes);
            TextView tvTip = $$(netdialog,R.id.up_content);
            TextView tvTime = $$(netdialog,R.id.up_time);
            tvTime.setVisibility(View.GONE);
            LinearLayout layout = $$(netdialog,R.id.up_title_bg);

            // Types 1, 30 and 31 share the other-title background and warning title, and only 30
            // and 31 set content text; type 2 is the network error; any other type keeps the
            // layout's defaults.
            if (type == 1 || type == 30 || type == 31){
                layout.setBackgroundResource(R.mipmap.dialog_other_title);
                tvTitle.setText(activity.getString(R.string.dia_warn_title));
                if (type == 30){
                    tvTip.setText(activity.getString(R.string.dia_choose_game_app));
                }else if (type == 31){
                    tvTip.setText(activity.getString(R.string.dia_choose_normal_app));
                }
            }else if (type == 2){
                layout.setBackgroundResource(R.mipmap.dialog_net_title);
                tvTitle.setText(activity.getString(R.string.dia_net_title));
                tvTip.setText(activity.getString(R.string.dia_net_error));
            }
            tvNo.setVisibility(View.GONE);
            tvYes.setText(activity.getString(R.string.dia_i_know));
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1){

                    }else if (type == 2){
                        EventBusUtil.sendEvent(new Event<>("stopvpn"));
                    }else if (type == 30){
                        EventBusUtil.sendEvent(new Event<>("gameapp"));
                    }else if (type == 31){
                        EventBusUtil.sendEvent(new Event<>("normalapp"));
                    }
                    // Same reset as in showNetDialog: without nulling the slot here, later calls
                    // to either method would be ignored.
                    if (netdialog != null){
                        netdialog.dismiss();
                        netdialog = null;
                    }
                }
            });

            // Outside touches do nothing; back cancels, and resetNetDialog then frees the slot.
            netdialog.setCanceledOnTouchOutside(false);
            netdialog.setOnCancelListener(resetNetDialog);
            // If the activity is finishing, the dialog is dropped and the slot cleared right away,
            // so a later call can try again.
            if (activity != null && !activity.isFinishing()) {
                netdialog.show();
            } else {
                netdialog = null;
            }
        }
    }

    /**
     * 语言选择dialog
     */
    public static void LanguageDialog(final Activity context, final Class<?> clazz){
        // Every way out of this dialog, a row tap or an outside touch, ends in the dismiss
        // listener, which restarts clazz in a cleared task and finishes this activity, even when
        // the language did not change.
        final Dialog lanDialog = basewrapDialog(context, R.layout.dialog_language);
        final TextView cnq = $$(lanDialog,R.id.lan_cn_q);
        final TextView enq = $$(lanDialog,R.id.lan_en_q);
        LinearLayout llLanCn = $$(lanDialog,R.id.ll_lan_cn);
        LinearLayout llLanEn = $$(lanDialog,R.id.ll_lan_en);
        // Marks the row matching the cached languageApp value, where unset reads as 0 and picks
        // the cn row and any other value picks the en row, and writes that same choice again
        // through LanguageUtil before the user picks.
        if (CacheUtil.getIntData("languageApp",0) == 0){
            LanguageUtil.saveSelectLanguage(context,0);
            cnq.setBackground(UIUtils.getDrawable(R.drawable.ic_dialog_yes));
            enq.setBackground(UIUtils.getDrawable(R.drawable.ic_app_no_check));
        }else {
            LanguageUtil.saveSelectLanguage(context,1);
            cnq.setBackground(UIUtils.getDrawable(R.drawable.ic_app_no_check));
            enq.setBackground(UIUtils.getDrawable(R.drawable.ic_dialog_yes));
        }

        llLanCn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cnq.setBackground(UIUtils.getDrawable(R.drawable.ic_dialog_yes));
                enq.setBackground(UIUtils.getDrawable(R.drawable.ic_app_no_check));
                // Saves only when the choice differs from the cached value; the restart in the
                // dismiss listener happens either way.
                if (CacheUtil.getIntData("languageApp",0) != 0){
                    LanguageUtil.saveSelectLanguage(context,0);
                }
                lanDialog.dismiss();
            }
        });

        llLanEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cnq.setBackground(UIUtils.getDrawable(R.drawable.ic_app_no_check));
                enq.setBackground(UIUtils.getDrawable(R.drawable.ic_dialog_yes));
                // Same rule as the cn row, with 1 as the value for the en row.
                if (CacheUtil.getIntData("languageApp",0) != 1){
                    LanguageUtil.saveSelectLanguage(context,1);
                }
                lanDialog.dismiss();
            }
        });

        lanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every back key event, so back neither cancels the dialog nor triggers
                // the restart.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        lanDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // NEW_TASK together with CLEAR_TASK clears the existing task so clazz starts as
                // its only activity; finish also ends this activity explicitly.
                Intent intent =new Intent(context,clazz);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                context.finish();
            }
        });

        // Unlike back, an outside touch cancels, which also dismisses and so leads to the same
        // restart.
        lanDialog.setCanceledOnTouchOutside(true);
        lanDialog.show();
    }



    // Bottom share sheet with two WXShareUtils targets and a copy-link row; each target dismisses
    // the sheet after acting. The two WXShareUtils targets differ only in the
    // StringUtils.getQrcodeStr argument, 1 or 2, and the last WxUrlShare argument, 0 or 1.
    public static void showNewShareDialog(final Activity context) {
        final Dialog popdialog = baseUIwindow(context, R.layout.dialog_share_item);
        TextView pupopTitle = $$(popdialog, R.id.pupop_title);
        LinearLayout llWx = $$(popdialog, R.id.ll_wx);
        LinearLayout llWxq = $$(popdialog, R.id.ll_wxq);
        LinearLayout llLink = $$(popdialog, R.id.ll_link);
        TextView dialog_cancel = $$(popdialog, R.id.pupop_cancel);
        // Runs as soon as the sheet is built, before any choice, so it also runs when the user
        // cancels.
        WXShareUtils.writeToSD();

        //微信好友
        llWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXShareUtils.getWXAPI(context);
                WXShareUtils.WxUrlShare(context, context.getString(R.string.share_title), context.getString(R.string.share_content), StringUtils.getQrcodeStr(1,""), 0);
                if (popdialog != null) {
                    popdialog.dismiss();
                }
            }
        });
        //微信朋友圈
        llWxq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXShareUtils.getWXAPI(context);
                WXShareUtils.WxUrlShare(context, context.getString(R.string.share_title), context.getString(R.string.share_content), StringUtils.getQrcodeStr(2,""), 1);
                if (popdialog != null) {
                    popdialog.dismiss();
                }
            }
        });
        //复制链接
        llLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    // Copies the copy_link string as plain text with no label, then shows the same
                    // string as a toast; the toast and dismiss run even when no clipboard service
                    // is returned.
                    ClipData clip = ClipData.newPlainText(null, context.getString(R.string.copy_link));
                    cmb.setPrimaryClip(clip);
                    if (cmb.hasPrimaryClip()) {
                        cmb.getPrimaryClip().getItemAt(0).getText();
                    }
                }
                UIUtils.showToastStr(context.getString(R.string.copy_link));
                if (popdialog != null) {
                    popdialog.dismiss();
                }
            }
        });

        // Title and cancel labels are set in code from string resources rather than left to the
        // layout.
        pupopTitle.setText(context.getString(R.string.share));
        dialog_cancel.setText(context.getString(R.string.dia_cancel));
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popdialog != null) {
                    popdialog.dismiss();
                }
            }
        });
        // Outside touches cancel this sheet, unlike most dialogs here.
        popdialog.setCanceledOnTouchOutside(true);
        if (context != null && !context.isFinishing()) {
            popdialog.show();
        }
    }


    /**
     * 多类型数据显示dialog
     */
    public static void showDiffTips(final Activity activity, String title, String message, final int flag) {
        // Logs flag and message on every call, before the activity is checked.
        KLog.e(flag+message+"弹框显示cou");
        // Built with AlertDialog.Builder instead of a layout; flag picks the buttons and the
        // events they post. AlertDialog closes itself after any button handler returns, so buttons
        // with empty handlers, such as the negatives for 1113, 1114, 1118 and 1119, still close
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(null);
        builder.setTitle(title);
        builder.setMessage(message);
        // Cancelable, so back closes the dialog without running any button handler or posting any
        // event.
        builder.setCancelable(true);

        // 1112 posts tipsagain or gotobinduser, 1113 posts loginuser from its positive button,
        // 1114 posts goontopay, and 1118 and 1119 post usertopay from their positive buttons; the
        // remaining flags follow below.
        if (flag == 1112) {
            builder.setNegativeButton(activity.getString(R.string.dia_keep_buy), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBusUtil.sendEvent(new Event<String>("tipsagain"));
                }
            });
            builder.setPositiveButton(activity.getString(R.string.dia_bind), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    EventBusUtil.sendEvent(new Event<String>("gotobinduser"));
                }
            });
        } else if (flag == 1113) {
            builder.setNegativeButton(activity.getString(R.string.dia_unbind), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(activity.getString(R.string.loginstr), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBusUtil.sendEvent(new Event<String>("loginuser"));
                }
            });
        } else if (flag == 1114) {
            builder.setNegativeButton(activity.getString(R.string.retest), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(activity.getString(R.string.dia_keep_buy), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    EventBusUtil.sendEvent(new Event<String>("goontopay"));
                }
            });
        } else if (flag == 1115) {
            builder.setNegativeButton(activity.getString(R.string.dia_query), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    EventBusUtil.sendEvent(new Event<String>("goOnQuery"));
                    // Both 1115 buttons, and both 1117 buttons below, set queryone to false, so
                    // either choice clears the flag; back uses no button and leaves it as it was.
                    CacheUtil.cacheBooleanData("queryone", false);
                }
            });
            builder.setPositiveButton(activity.getString(R.string.dia_feedback_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    KLog.e("弹框反馈客服的的次数");
                    dialog.dismiss();
                    EventBusUtil.sendEvent(new Event<String>("gotocustomer"));
                    CacheUtil.cacheBooleanData("queryone", false);
                }
            });
        } else if (flag == 1116) {


        } else if (flag == 1117) {
            builder.setNegativeButton(activity.getString(R.string.dia_pay_fail), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CacheUtil.cacheBooleanData("queryone", false);
                }
            });
            builder.setPositiveButton(activity.getString(R.string.dia_pay_success), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CacheUtil.cacheBooleanData("queryone", false);
                    EventBusUtil.sendEvent(new Event<String>("goOnQuery"));
                }
            });
        } else if (flag == 1118) {
            builder.setNegativeButton(activity.getString(R.string.dia_think), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(activity.getString(R.string.dia_pay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    EventBusUtil.sendEvent(new Event<String>("usertopay"));
                }
            });
        } else if (flag == 1119) {
            builder.setNegativeButton(activity.getString(R.string.dia_no_renewal), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(activity.getString(R.string.dia_pay), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    EventBusUtil.sendEvent(new Event<String>("usertopay"));
                }
            });
        } else {
            // A flag with no branch of its own gets one dia_ok button: it posts gameapp for 30,
            // normalapp for 31, clears isotherlogin for 11, and does nothing for 3 or any other
            // value.
            builder.setPositiveButton(activity.getString(R.string.dia_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (flag == 3) {

                    } else if (flag == 30) {
                        EventBusUtil.sendEvent(new Event<String>("gameapp"));
                    }else if (flag == 31){
                        EventBusUtil.sendEvent(new Event<String>("normalapp"));
                    }else if (flag == 11){
                        CacheUtil.cacheBooleanData("isotherlogin",false);
                    }
                }
            });
        }

        // builder.show creates and shows the dialog in one step; for a finishing activity nothing
        // is created and only a log line is written.
        if (activity != null && !activity.isFinishing()) {
            builder.show();
        } else {
            KLog.e("窗体为空吗***");
        }
    }

    /**
     * 普通类型提示dialog
     */
    public static void showTips(final Activity context, String title, String content, final int type) {
        // Tips dialog whose right button always shows dia_ok; the left button shows dia_cancel
        // only for types 101, 2, 21 and 233 and is hidden otherwise.
        final Dialog popdialog = basewrapDialog(context, R.layout.dialog_tips_item);
        TextView tvTitle = $$(popdialog, R.id.dialog_title);
        TextView tvContent = $$(popdialog, R.id.dialog_content);
        TextView tvLeft = $$(popdialog, R.id.dialog_cancel);
        TextView tvRight = $$(popdialog, R.id.dialog_sure);
        tvTitle.setText(title);
        tvContent.setText(content);
        tvRight.setText(context.getString(R.string.dia_ok));

        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type decides the confirm action: 0 finishes the activity, 1 and 22 post
                // nextNotify, 101 clears updateuser and finishes, 233 posts goOnQuery, 21 posts
                // gostart, 23 calls cacheNumtime with normal and posts goShopping; 2 and any other
                // type only close.
                if (type == 0) {
                    context.finish();
                } else if (type == 1 || type == 22) {
                    EventBusUtil.sendEvent(new Event<String>("nextNotify"));
                } else if (type == 2) {

                } else if (type == 101) {
                    CacheUtil.cacheBooleanData("updateuser",false);
                    context.finish();
                } else if (type == 233) {
                    EventBusUtil.sendEvent(new Event<String>("goOnQuery"));
                } else if (type == 21) {
                    EventBusUtil.sendEvent(new Event<String>("gostart"));
                } else if (type == 23) {
                    VipUtils.cacheNumtime("normal");
                    EventBusUtil.sendEvent(new Event<String>("goShopping"));
                }
                // Dismiss runs after the action, including after finish for types 0 and 101.
                if (popdialog != null) {
                    popdialog.dismiss();
                }
            }
        });

        // Cancel only closes: nothing is posted or cached, so for 101 the updateuser flag keeps
        // its value and the activity stays open.
        if (type == 101 || type == 2 || type == 21 || type == 233) {
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setText(context.getString(R.string.dia_cancel));
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popdialog != null) {
                        popdialog.dismiss();
                    }
                }
            });
        } else {
            tvLeft.setVisibility(View.GONE);
        }

        // As in the policy dialog, back events that are not repeats are consumed and outside
        // touches are off, so only the buttons close it.
        popdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        popdialog.setCanceledOnTouchOutside(false);
        if (context != null && !context.isFinishing()) {
            popdialog.show();
        } else {
            KLog.e("窗体为空吗***");
        }
    }


    // Rating prompt whose confirm button calls SpeedDriver.confirmMark and dismisses before
    // opening the store page for this app's package.
    public static void giveAMarkDialog(final Activity context, final int type) {
        final Dialog dialog = basewrapDialog(context, R.layout.dialog_mark_item);
        TextView give = $$(dialog, R.id.mark_give);
        TextView cancel = $$(dialog, R.id.mark_cancel);

        give.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpeedDriver.confirmMark();
                dialog.dismiss();

                // type 1 first limits the intent to the com.android.vending package and, if that
                // start throws, retries with no package so any app that handles market links can
                // open it; other types go straight to the unrestricted intent. When every attempt
                // throws, an app_upgrade toast is shown instead.
                if (type == 1) {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + UIUtils.getContext().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setPackage("com.android.vending");
                        // NEW_TASK opens the store page in its own task instead of on top of this
                        // activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + UIUtils.getContext().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception marketError) {
                            Toast.makeText(context, context.getString(R.string.app_upgrade), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    try {
                        Uri uri = Uri.parse("market://details?id=" + UIUtils.getContext().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(context, context.getString(R.string.app_upgrade), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Outside touches are off but back is not intercepted, so back still cancels the prompt
        // without calling confirmMark.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    // Takes a plain Context, not an Activity. Each call builds a new dialog, with no shared slot
    // like netdialog. Confirm posts useCoupon; the other button keeps its layout text and only
    // closes.
    public static void showUseCoupon(final Context context, final String productName) {
        final Dialog popdialog = basewrapDialog(context, R.layout.dialog_shopping_item);
        popdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置窗口背景
        TextView tvTitle = $$(popdialog,R.id.up_title);
        TextView tvNo = $$(popdialog,R.id.up_no);
        TextView tvYes = $$(popdialog,R.id.up_yes);
        TextView tvTip = $$(popdialog,R.id.up_content);
        TextView tvTime = $$(popdialog,R.id.up_time);
        tvTime.setVisibility(View.GONE);
        LinearLayout layout = $$(popdialog,R.id.up_title_bg);

        tvTitle.setText(context.getString(R.string.dia_use_title));
        layout.setBackgroundResource(R.mipmap.dialog_coupon_title);
        // Content is user_use, the product name and a full-width question mark joined directly, so
        // productName "X" gives the user_use text followed by "X？".
        tvTip.setText(context.getString(R.string.user_use)+productName+"？");

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popdialog != null) {
                    popdialog.dismiss();
                }
            }
        });
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusUtil.sendEvent(new Event<String>("useCoupon"));
                if (popdialog != null) {
                    popdialog.dismiss();
                }
            }
        });

        popdialog.setCanceledOnTouchOutside(false);
        // Only a null check, since a plain Context has no isFinishing to test.
        if (context != null) {
            popdialog.show();
        }
    }


    // Loading spinner that stays up until closeDialog. A non-null mDialog turns repeat calls into
    // no-ops, so several showDialog calls share one spinner and a single closeDialog removes it.
    public static void showDialog(Activity activity) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            //key对应于监听的键，event对应应监听键所对应的动作
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes home and search key events but lets back through, so back can still
                // cancel the dialog; mDialog then keeps the closed dialog until closeDialog runs.
                return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        };
        if (mDialog == null) {
            mDialog = baseDialog(activity, R.layout.dialog_activity_item);
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置窗口背景
            mDialog.setOnKeyListener(keyListener);
            mDialog.setCanceledOnTouchOutside(false);
            // This second setContentView replaces the dialog_activity_item content set by
            // baseDialog, so the views below are looked up in dialog_loading.
            mDialog.setContentView(R.layout.dialog_loading);

            ivload = $$(mDialog,R.id.d_load_iv);
            tvload = $$(mDialog,R.id.d_load_tv);
            //定义一个旋转动画
            rotateAnimation = (RotateAnimation) AnimationUtils
                    .loadAnimation(activity, R.anim.rotating);
            //使用ImageView的startAnimation方法执行动画
            LinearInterpolator lin = new LinearInterpolator();
            // A linear interpolator set in code overrides any interpolator from the anim resource,
            // giving a constant spin rate.
            rotateAnimation.setInterpolator(lin);
            if (rotateAnimation != null && ivload != null) {
                // The animation is started before show, so it is already running when the window
                // appears.
                ivload.startAnimation(rotateAnimation);
            }

            // For a finishing activity the dialog is built and kept in mDialog but not shown.
            if (activity != null && !activity.isFinishing()) {
                mDialog.show();
            }
        }
    }

    // Does nothing when no loading dialog exists, so extra calls are harmless; ivload and
    // rotateAnimation keep their references after it runs.
    public static void closeDialog() {
        if (mDialog != null){
            if (rotateAnimation != null && ivload != null) {
                ivload.clearAnimation();
            }
            mDialog.dismiss();
            mDialog.cancel();
            // Clearing the slot after dismissing is what lets the next showDialog build a new
            // spinner.
            mDialog = null;
        }
    }

}
