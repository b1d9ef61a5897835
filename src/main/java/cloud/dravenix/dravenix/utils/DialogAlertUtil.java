/*
 * Builds bottom-anchored, full-width dialogs and the share sheet that uses them. baseAlertwindow
 * creates and shows the dialog, sizes its window and installs the given layout. showShareDialog
 * then finds the views in that layout and wires up two WXShareUtils share options, a copy-link
 * option and a cancel button, each of which dismisses the dialog.
 */
package cloud.dravenix.dravenix.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import cloud.dravenix.dravenix.R;

public class DialogAlertUtil {

    /**
     * 创建dialog
     * @param context
     * @param layoutId

     * @return
     */
    public static AlertDialog baseAlertwindow(Activity context, int layoutId) {
        AlertDialog dialog = null;
        // Touching outside the dialog cancels it.
        dialog = new AlertDialog.Builder(context, R.style.activity_dialog).create();
        dialog.setCanceledOnTouchOutside(true);
        // A finishing activity skips show(), but the dialog is still configured and returned.
        if (context != null && !context.isFinishing()) {
            dialog.show();
        }
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // 5.0以下版本启用资源中的矢量图支持
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        // The layout is set after show(), so it replaces the default content that AlertDialog
        // installs when it is first shown.
        dialog.setContentView(layoutId);
        return dialog;
    }


    /**
     * 分享界面
     * @param context
     */
    public static void showShareDialog(Activity context){

        // The view lookups below require that dialog_share_item contains each of these ids.
        final AlertDialog alertDialog = baseAlertwindow(context, R.layout.dialog_share_item);
        final TextView pupop_title=alertDialog.getWindow().findViewById(R.id.pupop_title);//标题
        final LinearLayout ll_wx = alertDialog.getWindow().findViewById(R.id.ll_wx);
        final LinearLayout ll_wxq=alertDialog.getWindow().findViewById(R.id.ll_wxq);
        final LinearLayout ll_link = alertDialog.getWindow().findViewById(R.id.ll_link);
        final TextView pupop_cancel = alertDialog.getWindow().findViewById(R.id.pupop_cancel);//取消按钮
        // Runs once when the sheet opens, before any share option is clicked.
        WXShareUtils.writeToSD();
        //微信分享
        ll_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WXShareUtils.getWXAPI(context);
                // This option passes 1 to getQrcodeStr and 0 as the final argument; the next
                // option passes 2 and 1.
                WXShareUtils.WxUrlShare(context, context.getString(R.string.share_title), context.getString(R.string.share_content), StringUtils.getQrcodeStr(1,""), 0);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        ll_wxq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WXShareUtils.getWXAPI(context);
                WXShareUtils.WxUrlShare(context, context.getString(R.string.share_title), context.getString(R.string.share_content), StringUtils.getQrcodeStr(2,""), 1);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        ll_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    // The copied text and the toast both come from the copy_link string resource.
                    ClipData clipData = ClipData.newPlainText(null, context.getString(R.string.copy_link));
                    cmb.setPrimaryClip(clipData);
                    if (cmb.hasPrimaryClip())
                        cmb.getPrimaryClip().getItemAt(0).getText();
                }
                //界面提示
                UIUtils.showToastStr(context.getString(R.string.copy_link));
                //关闭事件
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        // The title and cancel labels are set in code, so the layout's own text does not matter.
        pupop_title.setText(context.getString(R.string.share));//标题
        pupop_cancel.setText(context.getString(R.string.cancel));

        //关闭事件
        pupop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

    }


}
