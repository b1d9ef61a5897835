/*
 * About screen that shows the app's version name from SystemUtils.getVerName after the version
 * label, and opens PrivateServiceActivity for the user agreement or the privacy policy. Both links
 * start the same activity and differ only in the actionType extra they pass.
 */
package cloud.dravenix.dravenix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.SystemUtils;
import cloud.dravenix.dravenix.widget.TitleAcionBar;

/**
 * 版本
 */
public class VersionActivity extends BaseComActivity implements View.OnClickListener {
    private TitleAcionBar title;
    private TextView tvversion, cy_pro, cy_pra;
    private ImageView ivlogo;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_version);
        title = (TitleAcionBar) $$(R.id.bar_version);
        ivlogo = (ImageView) $$(R.id.app_logo);
        tvversion = (TextView) $$(R.id.version_tv);
        cy_pro = (TextView) $$(R.id.cy_pro);
        cy_pra = (TextView) $$(R.id.cy_pra);
        cy_pro.setOnClickListener(this);
        cy_pra.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // The title is set here, after initView has looked up the bar; setting it any earlier
        // would reach a null field.
        title.setTitle(getString(R.string.about), "13");
        String verName = SystemUtils.getVerName(this);
        // The version label is joined directly to the name, with no separator added here.
        tvversion.setText(getString(R.string.version) + verName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cy_pro:
                Intent agreementIntent = new Intent(this, PrivateServiceActivity.class);
                agreementIntent.putExtra("actionType", "用户协议");
                startActivity(agreementIntent);
                break;
            case R.id.cy_pra:
                Intent policyIntent = new Intent(this, PrivateServiceActivity.class);
                policyIntent.putExtra("actionType", "隐私政策");
                startActivity(policyIntent);
                break;
        }
    }
}
