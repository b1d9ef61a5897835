/*
 * Makes the user prove they own the current account before opening BindActivity. The stored
 * username carries a type prefix. "phone:" accounts check a six-digit SMS code through
 * ServiceInterface. "qq:" accounts log in through the Tencent SDK and must return the same openid,
 * and "weixin:" accounts do the same through WXEntryActivity. Any other account goes straight to
 * BindActivity. While a check is pending, loginWaitting stays set and the login_wait overlay is
 * shown. The flag makes every button and the back key ignore input. The QQ listener is kept in a
 * field so onActivityResult can pass the SDK result to it.
 */
package cloud.dravenix.dravenix.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cloud.dravenix.dravenix.R;
import cloud.dravenix.dravenix.SpeedDriver;
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.AnimationUtil;
import cloud.dravenix.dravenix.utils.CloseActivityWay;
import cloud.dravenix.dravenix.utils.CustomerUtil;
import cloud.dravenix.dravenix.utils.ServiceInterface;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.UserUtils;
import cloud.dravenix.dravenix.widget.ClearEditText;
import cloud.dravenix.dravenix.widget.CountDownButton;
import cloud.dravenix.dravenix.wxapi.WXEntryActivity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ChangeActivity extends BaseComActivity {
    String username;

    private LinearLayout loginbg;
    /**
     * Set when a check starts and cleared when it fails or is cancelled; a successful check leaves
     * it set because the activity finishes.
     */
    boolean loginWaitting;
    ClearEditText login_phone_code;
    RelativeLayout login_wait;
    private TextView next_step;

    @Override
    protected void initView() {
        CloseActivityWay.activityList.add(this);
        setContentView(R.layout.activity_change);


        username = SpeedDriver.getUserInfoString("username");
        login_phone_code = $$(R.id.login_phone_code);
        CountDownButton login_getcode = $$(R.id.login_getcode);
        login_wait = $$(R.id.login_wait);
        loginbg = $$(R.id.login_bg);

        ImageView loadingIcon = $$(R.id.d_load_iv);
        // Spinner animation for the icon inside the login_wait overlay.
        RotateAnimation anim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotating);
        anim.setInterpolator(new LinearInterpolator());
        loadingIcon.setAnimation(anim);

        ImageView reback = $$(R.id.iv_back_change);
        reback.setOnClickListener(v -> {
           if(loginWaitting) return;
            ChangeActivity.this.finish();
        });


        TextView tv_type = $$(R.id.tv_type);
        next_step = $$(R.id.next_step);
        // Checked in the order phone, qq, weixin, using contains rather than a prefix test.
        if(username.contains("phone:"))
        {
            $$(R.id.ori_not_phone).setVisibility(View.GONE);
            // substring(6) removes the six-character "phone:" prefix before masking the number.
            tv_type.setText(
                    String.format(
                            SpeedUtil.getLangString("为了账户安全, 需要验证原手机号码\n\n %s", "For account security, we need to verify the phone number\n\n %s"),
                            UserUtils.maskPhone(username.substring(6))));
            // Starts with the light background; the watcher in initData switches to full blue once
            // six digits are typed.
            next_step.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue_light));

            next_step.setOnClickListener(v -> {
                if(loginWaitting) return;
                String code = login_phone_code.getText().toString().trim();
                // Only a six-character code (after trimming) is sent; anything else just shakes
                // the field.
                if (code.length() != 6) {
                    AnimationUtil.shakeAnimation(login_phone_code);
                } else {
                    loginWaitting = true;
                    login_wait.setVisibility(View.VISIBLE);

                    ServiceInterface.checkVerifyCode(username, code, new SpeedUtil.OnCompleteListener() {
                        @Override
                        public void onComplete(boolean ok) {
                            if (ok) {
                                startWithoutExtras(BindActivity.class);
                                finish();
                                return;
                            }

                            loginWaitting = false;
                            login_wait.setVisibility(View.GONE);
                            // Only "agent-error:" and "invalid-code" reasons show a tip; any other
                            // failure just hides the overlay.
                            String reason = getResult("reason");
                            if (reason.contains("agent-error:"))
                                SpeedUtil.showTips(ChangeActivity.this,
                                        SpeedUtil.getLangString("网络错误,请稍后重试", "Network error, please try later."));
                            else if (reason.contains("invalid-code")) {
                                SpeedUtil.showTips(ChangeActivity.this,
                                        SpeedUtil.getLangString("验证码不正确", "Incorrect PIN code"));
                                AnimationUtil.shakeAnimation(login_phone_code);
                            }
                        }
                    });
                }
            });
        }
        else
        {
            $$(R.id.ori_phone).setVisibility(View.GONE);
            if(username.contains("qq:"))
            {
                $$(R.id.ori_wechat).setVisibility(View.GONE);
                tv_type.setText(getString(R.string.bind_qq_tip));

                next_step.setOnClickListener(v -> {
                    if(loginWaitting) return;
                    // A missing QQ client and a null SDK instance show the same tip and leave the
                    // waiting state unchanged.
                    if(!CustomerUtil.isQQClientAvailable(this)) {
                        SpeedUtil.showTips(this, getString(R.string.no_install_qq));
                        return;
                    }
                    tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID", this);
                    if (tencentInstance == null) {
                        SpeedUtil.showTips(this, getString(R.string.no_install_qq));
                        return;
                    }
                    loginWaitting = true;
                    login_wait.setVisibility(View.VISIBLE);
                    // Stored in a field so onActivityResult can deliver the login result to it.
                    tencentListner = new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            try {
                                // A wrong cast or a missing openid throws, is caught, and falls
                                // through to the failure handling below.
                                JSONObject json = (JSONObject) response;
                                String openid = json.getString("openid");

                                if (username.equals("qq:" + openid)) {
                                    startWithoutExtras(BindActivity.class);
                                    finish();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Clearing the instance and listener makes later onActivityResult
                            // calls skip the Tencent SDK.
                            loginWaitting = false;
                            tencentInstance = null;
                            tencentListner = null;
                            login_wait.setVisibility(View.GONE);
                            SpeedUtil.showTips(ChangeActivity.this,
                                    SpeedUtil.getLangString("账号验证失败,不能继续", "Account verification failed, cannot continue."));
                        }

                        @Override
                        public void onError(UiError error) {
                            SpeedUtil.showTips(ChangeActivity.this, error.errorMessage);
                            loginWaitting = false;
                            tencentInstance = null;
                            tencentListner = null;
                            login_wait.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {
                            loginWaitting = false;
                            tencentInstance = null;
                            tencentListner = null;
                            login_wait.setVisibility(View.GONE);
                        }
                    };
                    tencentInstance.login(this, "all", tencentListner);
                });
            }
            else if(username.contains("weixin:"))
            {
                $$(R.id.ori_qq).setVisibility(View.GONE);
                tv_type.setText(getString(R.string.bind_wx_tip));

                next_step.setOnClickListener(v -> {
                    if(loginWaitting) return;
                    loginWaitting = true;
                    login_wait.setVisibility(View.VISIBLE);

                    WXEntryActivity.wechatLogin(ChangeActivity.this,
                            new SpeedUtil.OnCompleteListener() {
                                @Override
                                public void onComplete(boolean ok) {
                                    // A failed or cancelled WeChat login resets the waiting state
                                    // without a tip.
                                    if (!ok) {
                                        loginWaitting = false;
                                        login_wait.setVisibility(View.GONE);
                                        return;
                                    }
                                    String openid = getResult("openid");
                                    // Succeeds only when the returned openid rebuilds the exact
                                    // stored username.
                                    if (username.equals("weixin:" + openid)) {
                                        startWithoutExtras(BindActivity.class);
                                        finish();
                                        return;
                                    }
                                    loginWaitting = false;
                                    login_wait.setVisibility(View.GONE);
                                    SpeedUtil.showTips(ChangeActivity.this,
                                            SpeedUtil.getLangString("账号验证失败,不能继续", "Account verification failed, cannot continue."));
                                }
                            }
                    );
                });
            }
            else
            {
                // Accounts of other types need no check; returning here also skips the click
                // listeners set below.
                startWithoutExtras(BindActivity.class);
                finish();
                return;
            }
        }



        // Requests a code for the stored username and hides the keyboard; the result of the
        // request is not handled here.
        login_getcode.setOnClickListener(v -> {
            if(loginWaitting) return;
            UIUtils.closeKey(loginbg);
            Map<String, String> args = new HashMap<>();
            args.put("username", username);
            ServiceInterface.sendVerifyCode(args);
        });
        // Tapping the background hides the soft keyboard.
        loginbg.setOnClickListener(v -> {
            UIUtils.closeKey(loginbg);
        });

    }
    @Override
    protected void initData() {
        StringUtils.setHintTextSize(login_phone_code,getString(R.string.input_code),12);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the same six-character rule as the next-step handler, so the button looks
                // active exactly when a code would be sent.
                int length = login_phone_code.getText().toString().trim().length();
                if (length == 6) {
                    next_step.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue));
                    } else {
                    next_step.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue_light));
                }
            }


        };

        login_phone_code.addTextChangedListener(textWatcher);
        loginWaitting = false;


    }

    /**
     * Set only in the QQ branch and cleared on failure, error or cancel.
     */
    Tencent tencentInstance;
    IUiListener tencentListner;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only runs while a QQ login is pending; for request code 513 the data also goes to
        // handleResultData, and any exception is printed and ignored.
        if (tencentListner != null) {
            try {
                Tencent.onActivityResultData(requestCode, resultCode, data, tencentListner);
                if (requestCode == 513) {
                    Tencent.handleResultData(data, tencentListner);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽返回键最关键代码:
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&&loginWaitting) {
            // Consuming both press and release keeps the activity open until the pending check
            // ends.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


}
