/*
 * Collects a feedback text and a contact number and submits them with the cached user id when the
 * title bar's right-hand text is tapped. The request is sent only while a network is connected;
 * otherwise a no-network toast is shown and the screen stays open.
 */
package cloud.dravenix.dravenix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.NetUtils;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.UserUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.widget.TitleAcionBar;

import com.socks.library.KLog;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseComActivity {

    private TitleAcionBar title;
    private EditText content;
    private GridView gv;
    private EditText etphone;
    private String feedback,contact;
    private String userid;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        title = $$(R.id.bar_feedback);
        content = $$(R.id.feedback_content);
        gv = $$(R.id.feedback_gv);
        etphone = $$(R.id.feedback_et);

        title.setTitle(getString(R.string.feedback),"12");
        // The title bar's setting text serves as the submit button; initData attaches its click
        // handler.
        title.tvsetting.setText(getString(R.string.submit));
    }

    @Override
    protected void initData() {
        super.initData();

        title.tvsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userFeedback();
            }
        });
    }

    private void userFeedback() {
        feedback = content.getText().toString().trim();       //意见
        contact = etphone.getText().toString().trim(); //手机号码
        // Falls back to an empty id when nothing is cached under "userId".
        userid = CacheUtil.getStringData("userId","");

        SpeedDriver.logInfo("提交反馈："+UserUtils.feedUserStr());

        if(NetUtils.isNetworkConnected(UIUtils.getContext())){

            SpeedDriver.feedback(userid, feedback, contact, new SpeedDriver.ResultReceiver() {
                @Override
                public void onResult(String json) {

                    KLog.e("反馈的内容"+ json);

                    // Success is judged only by a non-empty reply; an empty reply shows no toast.
                    if(!StringUtils.isEmpty(json)){
                        UIUtils.showToastStr(getString(R.string.submit_success));
                    }

                }
            });

            // Runs right after the request starts, so the screen closes without waiting for the
            // reply, and the toast above, if any, appears after it.
            finish();
        }else{
            UIUtils.showToastStr(getString(R.string.ts_no_net));
        }
    }
}
