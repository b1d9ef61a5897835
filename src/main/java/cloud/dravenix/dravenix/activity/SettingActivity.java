/*
 * Settings screen with a bind row, a language row, an about row and a logout button; the bind
 * row's label and target depend on the cached loginStatus. initView registers the activity in
 * CloseActivityWay.partsList and wires the clicks. initData sets the icons and the language and
 * about labels, while onResume relabels the bind row each time the screen returns, so a
 * loginStatus change made elsewhere shows up here.
 */
package cloud.dravenix.dravenix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.CloseActivityWay;
import cloud.dravenix.dravenix.utils.DialogUtil;
import cloud.dravenix.dravenix.utils.UserUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.widget.LinearList;
import cloud.dravenix.dravenix.widget.TitleAcionBar;

/**
 * 设置
 */

public class SettingActivity extends BaseComActivity implements View.OnClickListener {
    private TitleAcionBar title;
    private LinearList help, feedback, about;
    private TextView logout;

    @Override
    protected void initView() {
        CloseActivityWay.partsList.add(SettingActivity.this);
        setContentView(R.layout.activity_setting);
        title = (TitleAcionBar) $$(R.id.bar_setting);
        help = (LinearList) $$(R.id.set_help);
        feedback = (LinearList) $$(R.id.set_feedback);
        about = (LinearList) $$(R.id.set_about);
        title.setTitle(getString(R.string.setting), "13");
        logout = (TextView) $$(R.id.tv_logout);
        help.setOnClickListener(this);
        feedback.setOnClickListener(this);
        about.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        help.icon.setImageResource(R.drawable.ic_icon_help_black);
        feedback.setContent(3, getString(R.string.language), "");
        feedback.icon.setImageResource(R.drawable.ic_feed_back);
        about.setContent(3, getString(R.string.about), "");
        about.icon.setImageResource(R.drawable.ic_icon_about);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // "login" shows the update-binding label; any other value, the empty default included,
        // shows the plain bind label.
        String loginStatus = CacheUtil.getStringData("loginStatus", "");
        if (loginStatus.equals("login")) {
            help.setContent(3, getString(R.string.update_bind), "");
        } else {
            help.setContent(3, getString(R.string.bind), "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only "login" and "visitor" lead anywhere: login opens ChangeActivity, visitor opens
            // BindActivity with type bind, and any other value, such as the empty default, ignores
            // the tap.
            case R.id.set_help:
                String loginStatus = CacheUtil.getStringData("loginStatus", "");
                if (loginStatus.equals("login")) {
                    Intent intent=new Intent(this,ChangeActivity.class);
                    startActivity(intent);
                }else if (loginStatus.equals("visitor")){
                    Intent intent = new Intent(this, BindActivity.class);
                    intent.putExtra("type", "bind");
                    startActivity(intent);
                }
                break;
            case R.id.set_feedback:
                DialogUtil.LanguageDialog(this, MainActivity.class);
                break;
            case R.id.set_about:
                // The about and logout entries act only when fastClick() returns true.
                if (fastClick()) {
                    startWithoutExtras(VersionActivity.class);
                }
                break;
            case R.id.tv_logout:
                if (fastClick()) {
                    UserUtils.userLogout(this);
                }
                break;
        }
    }
}
