/*
 * Login screen offering phone-number-plus-SMS-code, WeChat, QQ, visitor and QR-code sign-in, and
 * closing itself once one succeeds. Each direct path sets loginWaitting, shows the login_wait
 * overlay and calls ServiceInterface.usernameStartup with a prefixed username ("phone:",
 * "weixin:", "qq:" or empty). On success it finishes the activity; the two third-party paths first
 * cache nickname, gender and photo URL under the same keys. The QR path runs separately on a
 * one-second Handler loop started in initData. That loop shares state with the click handlers
 * (qrcodeLoginMode) and with onResume/onPause/onDestroy (qrcodeForground, qrcodeLoginTimer).
 * initData reads views that initView binds, so it depends on initView having run first.
 */
package cloud.dravenix.dravenix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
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
import cloud.dravenix.dravenix.SpeedUtil;
import cloud.dravenix.dravenix.UtransmitApplication;
import cloud.dravenix.dravenix.activity.base.BaseComActivity;
import cloud.dravenix.dravenix.utils.AnimationUtil;
import cloud.dravenix.dravenix.utils.CloseActivityWay;
import cloud.dravenix.dravenix.utils.CustomerUtil;
import cloud.dravenix.dravenix.utils.DeviceIdUtil;
import cloud.dravenix.dravenix.utils.GeoUtil;
import cloud.dravenix.dravenix.utils.HttpUtils;
import cloud.dravenix.dravenix.utils.ImageTask;
import cloud.dravenix.dravenix.utils.ServiceInterface;
import cloud.dravenix.dravenix.utils.StringUtils;
import cloud.dravenix.dravenix.utils.UIUtils;
import cloud.dravenix.dravenix.utils.ViewUtils;
import cloud.dravenix.dravenix.utils.cache.CacheUtil;
import cloud.dravenix.dravenix.widget.ClearEditText;
import cloud.dravenix.dravenix.widget.CountDownButton;
import cloud.dravenix.dravenix.widget.countrypicker.Country;
import cloud.dravenix.dravenix.widget.countrypicker.CountryPicker;
import cloud.dravenix.dravenix.widget.countrypicker.OnPick;
import cloud.dravenix.dravenix.wxapi.WXEntryActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseComActivity {
    private TextView country_phone_num;
    private ClearEditText et_phone_number;
    private TextView ib_login_go;
    private CountDownButton login_getcode;
    private ClearEditText login_phone_code;
    private TextView showtip;
    private TextView tv_policy;
    private RelativeLayout login_wait;
    private LinearLayout loginbg;
    /**
     * True while a login attempt is in flight. Every click handler except the background tap
     * returns early while it is set, so only one attempt runs at a time. Failure paths clear it;
     * success paths leave it set and finish the activity.
     */
    private boolean loginWaitting;
    private ImageView mainqr;

    private ImageView phone;
    private ImageView scanqr;
    private LinearLayout llqrcode;
    private LinearLayout llphone;

    /**
     * Kept as fields because onActivityResult forwards QQ SDK results to whatever tencentListner
     * currently holds. Each QQ failure path nulls both, so later results are ignored.
     */
    private Tencent tencentInstance;
    private IUiListener tencentListner;

    /**
     * True while the QR panel is the active login method; the timer loop only fetches or polls
     * while it is true. It starts true in initData and is cleared by the phone toggle and by the
     * WeChat, QQ and visitor buttons.
     */
    private boolean qrcodeLoginMode;
    /**
     * Drives the one-second QR loop. Nulling it in onDestroy is what stops the loop, because the
     * runnable checks for null before reposting itself.
     */
    private Handler qrcodeLoginTimer;
    /**
     * Time in milliseconds when the last valid QR code was shown. Zero means none yet: that forces
     * the first fetch and blocks polling until a code exists.
     */
    private long qrcodeLastTime;
    /**
     * In-flight flag for getQRCode, so a slow response is not duplicated by the following
     * one-second ticks.
     */
    private boolean qrcodeGetting;
    /**
     * In-flight flag for qrcodeStartup, limiting the scan poll to one outstanding request.
     */
    private boolean qrcodeStarting;
    /**
     * Id returned with the latest QR code and sent when polling for a scan. While it is empty, no
     * poll is made.
     */
    private String qrcodeStartupid = "";
    /**
     * Mirrors onResume/onPause, so the loop keeps ticking but does no network work while the
     * screen is not in the foreground.
     */
    private boolean qrcodeForground;


    /**
     * Binds the views and installs every click handler. Nothing here starts network work; that
     * happens on clicks and in the QR loop set up in initData.
     */
    @Override
    protected void initView() {
        CloseActivityWay.activityList.add(this);
        setContentView(R.layout.activity_login);
        et_phone_number = $$(R.id.et_phone_number);
        ib_login_go = $$(R.id.ib_login_go);
        login_phone_code = $$(R.id.login_phone_code);
        login_getcode = $$(R.id.login_getcode);
        country_phone_num = $$(R.id.country_phone_num);

        login_wait = $$(R.id.login_wait);

        mainqr = $$(R.id.login_ivqrcode);
        phone = $$(R.id.btn_phone);
        scanqr = $$(R.id.btn_scanqr);
        llqrcode = $$(R.id.ll_qrcode_layout);
        llphone = $$(R.id.ll_phone_layout);

        tv_policy = $$(R.id.tv_policy);
        showtip = $$(R.id.tv_tip);
        ImageView login_facebook = $$(R.id.btn_facebook);
        ImageView login_wechat = $$(R.id.btn_wechat);
        ImageView login_qq = $$(R.id.btn_qq);
        ImageView btn_vistior = $$(R.id.btn_visitor);

        loginbg = $$(R.id.login_bg);

        ImageView loadingIcon = $$(R.id.d_load_iv);
        //加载动画
        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotating);
        //设置匀速旋转
        rotateAnimation.setInterpolator(new LinearInterpolator());
        loadingIcon.setAnimation(rotateAnimation);

        // Phone login checks fields in order: empty number, number invalid for the chosen country,
        // then code length. The first failure writes a tip and shakes the offending field; only
        // when all pass is the request sent.
        ib_login_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (loginWaitting) {
                    return;
                }
                // 去除号码开头的0
                String phoneNum = et_phone_number.getText().toString().trim().replaceAll("^(0+)", "");
                et_phone_number.setText(phoneNum);

                String countryStr = country_phone_num.getText().toString().trim();
                String code = login_phone_code.getText().toString().trim();
                if (phoneNum.isEmpty()) {
                    showtip.setText(R.string.input_phone_name);
                    AnimationUtil.shakeAnimation(et_phone_number);
                } else if (!GeoUtil.isPhoneNumberValid(countryStr + phoneNum, countryStr)) {
                    showtip.setText(R.string.input_valid_phone_name);
                    AnimationUtil.shakeAnimation(et_phone_number);
                } else if (code.length() != 6) {
                    showtip.setText(R.string.input_code);
                    AnimationUtil.shakeAnimation(login_phone_code);
                } else {
                    showtip.setText("");
                    loginWaitting = true;
                    login_wait.setVisibility(View.VISIBLE);

                    // The username is "phone:" followed by the prefix and number, e.g.
                    // "phone:+86123456", matching the username sent with the verify-code request.
                    ServiceInterface.usernameStartup("phone:" + countryStr + phoneNum, code, new SpeedUtil.OnCompleteListener() {
                        @Override
                        public void onComplete(boolean success) {
                            if (success) {
                                LoginActivity.this.finish();
                            } else {
                                loginWaitting = false;
                                login_wait.setVisibility(View.GONE);
                                // The reason is matched by substring. Anything containing
                                // "agent-error:" shows a network tip, "invalid-code" marks the
                                // code field, and anything else shows a generic "inner-error" tip.
                                String reason = this.getResult("reason");
                                if (reason.contains("agent-error:")) {
                                    SpeedUtil.showTips(LoginActivity.this,
                                        SpeedUtil.getLangString("网络错误,请稍后重试", "Network error, please try later."));
                                } else if (reason.contains("invalid-code")) {
                                    showtip.setText(R.string.code_error);
                                    AnimationUtil.shakeAnimation(login_phone_code);
                                } else {
                                    SpeedUtil.showTips(LoginActivity.this, "inner-error");
                                }
                            }
                        }
                    });

                }

            }
        });
        // WeChat login has three stages: the WeChat SDK returns openid and access_token, the
        // server startup runs with "weixin:" plus the openid and no code, then the profile is
        // fetched. A failure in the first two stages re-enables the screen; the last stage always
        // ends in finish().
        login_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginWaitting) {
                    return;
                }

                // Leaving QR mode stops the loop from fetching or polling while the third-party
                // flow runs. It stays false until the QR toggle is tapped again.
                qrcodeLoginMode = false;

                loginWaitting = true;
                login_wait.setVisibility(View.VISIBLE);

                WXEntryActivity.wechatLogin(LoginActivity.this, new SpeedUtil.OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        if (!success) {
                            loginWaitting = false;
                            login_wait.setVisibility(View.GONE);
                        } else {
                            final String openid = this.getResult("openid");
                            final String access_token = this.getResult("access_token");

                            ServiceInterface.usernameStartup("weixin:" + openid, "", new SpeedUtil.OnCompleteListener() {
                                @Override
                                public void onComplete(boolean success) {
                                    if (!success) {
                                        loginWaitting = false;
                                        login_wait.setVisibility(View.GONE);
                                        String reason = this.getResult("reason");
                                        if (reason.contains("agent-error:")) {
                                            SpeedUtil.showTips(LoginActivity.this,
                                                SpeedUtil.getLangString("网络错误,请稍后重试", "Network error, please try later."));
                                        } else {
                                            SpeedUtil.showTips(LoginActivity.this, "inner-error");
                                        }
                                    } else {
                                        // The profile comes from WeChat's public userinfo
                                        // endpoint, using the token and openid from the first
                                        // stage. The server login has already succeeded by now, so
                                        // both outcomes of this request close the screen.
                                        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
                                        new HttpUtils().get(url, new HttpUtils.HttpCallback() {
                                            @Override
                                            public void onSuccess(final String data) {
                                                // Parsing, caching and finish() are posted to the
                                                // application's main-thread handler rather than run
                                                // inside the HTTP callback.
                                                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            final JSONObject jsonObject = new JSONObject(data);
                                                            final String nickname = jsonObject.getString("nickname");
                                                            // sex is read with get() and converted with
                                                            // toString(), so it is cached as a string whatever
                                                            // JSON type it arrives as.
                                                            final String gender = jsonObject.get("sex").toString();
                                                            final String imgUrl = jsonObject.getString("headimgurl");
                                                            // Same three cache keys as the QQ path, so later
                                                            // code can read the profile without knowing which
                                                            // provider was used.
                                                            CacheUtil.cacheStringData("othername", nickname);
                                                            CacheUtil.cacheStringData("othergender", gender);
                                                            CacheUtil.cacheStringData("otherphoto", imgUrl);

                                                            // finish() waits for the ImageTask callback and runs
                                                            // whether or not the image task reports success.
                                                            new ImageTask(imgUrl, new SpeedUtil.OnCompleteListener() {
                                                                @Override
                                                                public void onComplete(boolean success) {
                                                                    LoginActivity.this.finish();
                                                                }
                                                            }).execute();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            LoginActivity.this.finish();
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(String data) {
                                                UtransmitApplication.getMainThreadHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoginActivity.this.finish();
                                                    }
                                                });

                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });

            }


        });

        // QQ login needs the QQ client. It creates a Tencent instance, runs the SDK login with
        // scope "all", sends "qq:" plus the openid to the server, then loads the QQ profile. SDK
        // results arrive through onActivityResult.
        login_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginWaitting) {
                    return;
                }

                qrcodeLoginMode = false;

                if (!CustomerUtil.isQQClientAvailable(LoginActivity.this)) {
                    SpeedUtil.showTips(LoginActivity.this, getString(R.string.no_install_qq));
                    return;
                }

                tencentInstance = Tencent.createInstance("QQ_APP_ID", LoginActivity.this);
                if (tencentInstance == null) {
                    SpeedUtil.showTips(LoginActivity.this, getString(R.string.no_install_qq));
                } else {
                    loginWaitting = true;
                    login_wait.setVisibility(View.VISIBLE);
                    // Every failure in this listener resets the same four things: loginWaitting,
                    // tencentInstance, tencentListner and the overlay. That leaves the screen
                    // ready for another attempt with no stale listener for onActivityResult.
                    tencentListner = new IUiListener() {
                        @Override
                        public void onComplete(Object response) {
                            try {
                                // openid, access_token and expires_in are required. getString
                                // throws JSONException when any is missing, which leads to the
                                // "auth error" branch.
                                JSONObject jsonObject = (JSONObject) response;
                                final String openid = jsonObject.getString("openid");
                                final String access_token = jsonObject.getString("access_token");
                                final String expires_in = jsonObject.getString("expires_in");

                                ServiceInterface.usernameStartup("qq:" + openid, "", new SpeedUtil.OnCompleteListener() {
                                    @Override
                                    public void onComplete(boolean success) {
                                        if (!success) {
                                            loginWaitting = false;
                                            tencentInstance = null;
                                            tencentListner = null;
                                            login_wait.setVisibility(View.GONE);
                                            String reason = this.getResult("reason");
                                            if (reason.contains("agent-error:")) {
                                                SpeedUtil.showTips(LoginActivity.this,
                                                    SpeedUtil.getLangString("网络错误,请稍后重试", "Network error, please try later."));
                                            } else {
                                                SpeedUtil.showTips(LoginActivity.this, "inner-error");
                                            }
                                        } else {
                                            // The openid and token are set on the instance before
                                            // UserInfo is built from getQQToken(), so the profile
                                            // request carries the credentials from the login just
                                            // made.
                                            tencentInstance.setOpenId(openid);
                                            tencentInstance.setAccessToken(access_token, expires_in);

                                            // Replacing the field points onActivityResult at this
                                            // profile listener. All three outcomes finish the
                                            // activity, since the server login has already
                                            // succeeded.
                                            tencentListner = new IUiListener() {
                                                @Override
                                                public void onComplete(Object response) {
                                                    JSONObject jsonObject = (JSONObject) response;
                                                    // optString yields an empty string for missing keys
                                                    // instead of throwing. A profile with absent fields
                                                    // is still cached, and the image task still runs
                                                    // before the screen closes.
                                                    final String name = jsonObject.optString("nickname");
                                                    final String gender = jsonObject.optString("gender");
                                                    final String imgUrl = jsonObject.optString("figureurl_qq_2");
                                                    CacheUtil.cacheStringData("othername", name);
                                                    CacheUtil.cacheStringData("othergender", gender);
                                                    CacheUtil.cacheStringData("otherphoto", imgUrl);

                                                    new ImageTask(imgUrl, new SpeedUtil.OnCompleteListener() {
                                                        @Override
                                                        public void onComplete(boolean success) {
                                                            LoginActivity.this.finish();
                                                        }
                                                    }).execute();
                                                }

                                                @Override
                                                public void onError(UiError uiError) {
                                                    LoginActivity.this.finish();
                                                }

                                                @Override
                                                public void onCancel() {
                                                    LoginActivity.this.finish();
                                                }
                                            };

                                            UserInfo info = new UserInfo(LoginActivity.this, tencentInstance.getQQToken());
                                            info.getUserInfo(tencentListner);
                                        }
                                    }
                                });

                            } catch (JSONException e) {
                                SpeedUtil.showTips(LoginActivity.this, "auth error");

                                loginWaitting = false;
                                tencentInstance = null;
                                tencentListner = null;
                                login_wait.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(UiError uiError) {
                            SpeedUtil.showTips(LoginActivity.this, uiError.errorMessage);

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
                    // Starts the SDK login; its result comes back through onActivityResult to the
                    // listener assigned just above.
                    tencentInstance.login(LoginActivity.this, "all", tencentListner);
                }
            }
        });


        // Visitor login sends an empty username and an empty code to the same startup call. On
        // success the screen closes like the other paths.
        btn_vistior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginWaitting) {
                    return;
                }

                qrcodeLoginMode = false;

                loginWaitting = true;
                login_wait.setVisibility(View.VISIBLE);

                ServiceInterface.usernameStartup("", "", new SpeedUtil.OnCompleteListener() {
                    @Override
                    public void onComplete(boolean success) {
                        if (success) {
                            LoginActivity.this.finish();
                        } else {
                            loginWaitting = false;
                            login_wait.setVisibility(View.GONE);
                            String reason = this.getResult("reason");
                            if (reason.contains("agent-error:")) {
                                SpeedUtil.showTips(LoginActivity.this,
                                    SpeedUtil.getLangString("网络错误,请稍后重试", "Network error, please try later."));
                            } else if (reason.contains("invalid-code")) {
                                showtip.setText(R.string.code_error);
                                AnimationUtil.shakeAnimation(login_phone_code);
                            } else {
                                SpeedUtil.showTips(LoginActivity.this, "inner-error");
                            }
                        }
                    }
                });
            }
        });

        // Switches to the phone form: it hides the QR panel, shows the QR toggle in place of this
        // one, and reveals the tip line.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginWaitting) {
                    return;
                }

                qrcodeLoginMode = false;

                // The two toggle icons are kept mutually exclusive, so the visible one always
                // switches to the other mode.
                phone.setVisibility(View.GONE);
                scanqr.setVisibility(View.VISIBLE);
                llphone.setVisibility(View.VISIBLE);
                llqrcode.setVisibility(View.GONE);

                showtip.setVisibility(View.VISIBLE);

            }
        });

        // Switches back to the QR panel and hides the tip line used by the phone form.
        scanqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginWaitting) {
                    return;
                }

                // With the mode back on, the next tick resumes polling. It refetches if the shown
                // code is 15 minutes old or older.
                qrcodeLoginMode = true;

                phone.setVisibility(View.VISIBLE);
                scanqr.setVisibility(View.GONE);
                llphone.setVisibility(View.GONE);
                llqrcode.setVisibility(View.VISIBLE);

                showtip.setVisibility(View.GONE);
            }
        });

        // Sends an SMS code after the same number cleanup and validation as the login button,
        // minus the code check. The countdown starts before the request is made, and the result of
        // sendVerifyCode is not read here.
        login_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginWaitting) {
                    return;
                }

                // The keyboard is closed through the background layout before validation, so a
                // shake animation or tip is not hidden behind it.
                UIUtils.closeKey(loginbg);

                String phoneNum = et_phone_number.getText().toString().trim().replaceAll("^(0+)", "");
                et_phone_number.setText(phoneNum);
                String countryStr = country_phone_num.getText().toString().trim();

                if (phoneNum.isEmpty()) {
                    showtip.setText(R.string.input_phone_name);
                    AnimationUtil.shakeAnimation(et_phone_number);
                } else if (!GeoUtil.isPhoneNumberValid(countryStr + phoneNum, countryStr)) {
                    showtip.setText(R.string.input_valid_phone_name);
                    AnimationUtil.shakeAnimation(et_phone_number);
                } else {
                    login_getcode.start();
                    showtip.setText("");

                    Map<String, String> params = new HashMap<String, String>();
                    // The only parameter is the username, in the same "phone:" prefix-plus-number
                    // form that usernameStartup later receives.
                    params.put("username", "phone:" + countryStr + phoneNum);
                    ServiceInterface.sendVerifyCode(params);

                }
            }
        });
        country_phone_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginWaitting) {
                    return;
                }

                UIUtils.closeKey(loginbg);

                // The picked country's dialing code is written as "+" plus country.code.
                // Validation and the username both read this field's text, so it is the single
                // source of the prefix.
                CountryPicker picker = CountryPicker.newInstance(null, new OnPick() {
                    @Override
                    public void onPick(Country country) {
                        country_phone_num.setText("+" + country.code);
                    }
                });
                picker.show(getSupportFragmentManager(), "country");

            }
        });

        // Tapping the background only dismisses the keyboard and is not gated by loginWaitting.
        loginbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.closeKey(loginbg);
            }
        });
    }

    /**
     * Sets hint sizes and policy text, caches a device id, fills in the default country, attaches
     * the button-highlight watcher and starts the QR loop at once (delay 0).
     */
    @Override
    protected void initData() {
        //设置hint 字体大小
        StringUtils.setHintTextSize(et_phone_number, getString(R.string.input_phone_name), 12);
        StringUtils.setHintTextSize(login_phone_code, getString(R.string.input_code), 12);

        String[] policyLinks = new String[]{getString(R.string.user_policy), getString(R.string.user_privte)};
        ViewUtils.getHintFont(this, tv_policy,
                getString(R.string.login_policy), policyLinks, true);

        // 获取当前设备IMEI号
        if (StringUtils.isEmpty(CacheUtil.getStringData("IMEI", ""))) {
            CacheUtil.cacheStringData("IMEI", DeviceIdUtil.getDeviceId(this));
        }
        //国家电话
        Country country = CountryPicker.getaCountry(this, CacheUtil.getStringData("phonelocale", "CN"));
        country_phone_num.setText("+" + country.code);

        //监听手机和验证码改变按钮的点亮
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNumber = et_phone_number.getText().toString().trim();
                String countryStr = country_phone_num.getText().toString().trim();

                // Leading zeros are stripped here only for the check; unlike the click handlers,
                // the field text is left as typed.
                String phone = phoneNumber.replaceAll("^(0+)", "");
                String code = login_phone_code.getText().toString().trim();
                if (GeoUtil.isPhoneNumberValid(countryStr + phone, countryStr) && code.length() == 6) {
                    ib_login_go.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue));
                } else {
                    ib_login_go.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue_light));
                }
            }
        };
        et_phone_number.addTextChangedListener(textWatcher);
        login_phone_code.addTextChangedListener(textWatcher);

        loginWaitting = false;

        qrcodeLoginMode = true;
        qrcodeLoginTimer = new Handler();
        qrcodeLastTime = 0;
        qrcodeGetting = false;
        qrcodeStarting = false;
        qrcodeForground = true;
        // Runs on every tick: it reposts itself, skips work unless in QR mode and in the
        // foreground, refreshes the code when due, then polls whether the current code has been
        // scanned.
        qrcodeLoginTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (qrcodeLoginTimer == null) {
                    return;
                }

                // Rescheduling happens before the mode and foreground checks, so the loop keeps
                // ticking through phone mode and pauses. It stops only after onDestroy nulls the
                // handler.
                qrcodeLoginTimer.postDelayed(this, 1000);

                if (!qrcodeLoginMode || !qrcodeForground) {
                    return;
                }

                // 二维码每15分钟刷新一次
                if (!qrcodeGetting) {
                    // 15 * 60 * 1000 = 900000 ms. A code shown at time t is replaced on the first
                    // tick at or after t + 900000, and a fetch happens at once when no code has
                    // been shown.
                    if (qrcodeLastTime == 0 || System.currentTimeMillis() - qrcodeLastTime >= 15 * 60 * 1000) {
                        qrcodeGetting = true;
                        ServiceInterface.getQRCode(LoginActivity.this, new SpeedUtil.OnCompleteListener() {
                            @Override
                            public void onComplete(boolean success) {
                                // The flag clears on both outcomes. A result without both
                                // startupid and loginurl leaves qrcodeLastTime unchanged, so the
                                // next tick requests again.
                                qrcodeGetting = false;

                                // The id is stored even when empty, which stops polling until a
                                // later fetch returns one.
                                qrcodeStartupid = this.getResult("startupid");
                                String loginurl = this.getResult("loginurl");
                                if (!qrcodeStartupid.isEmpty() && !loginurl.isEmpty()) {
                                    qrcodeLastTime = System.currentTimeMillis();
                                    showQRcodeImage(loginurl);
                                }
                            }
                        });
                    }
                }

                // Polling needs a displayed code and a non-empty id, with no poll already in
                // flight. A failed poll only clears the flag, so polling repeats about once per
                // second, bounded by the response time.
                if (!qrcodeStarting && qrcodeLastTime != 0 && !qrcodeStartupid.isEmpty()) {
                    qrcodeStarting = true;
                    ServiceInterface.qrcodeStartup(LoginActivity.this, qrcodeStartupid, new SpeedUtil.OnCompleteListener() {
                        @Override
                        public void onComplete(boolean success) {
                            qrcodeStarting = false;
                            if (success) {
                                LoginActivity.this.finish();
                            }
                        }
                    });
                }
            }
        }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-entering the foreground lets the loop resume work on its next tick without restarting
        // it.
        qrcodeForground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loop keeps rescheduling while paused but skips fetching and polling.
        qrcodeForground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any runnable already queued still runs once, sees the null handler and returns without
        // reposting.
        qrcodeLoginTimer = null;
    }

    /**
     * Renders the login URL as a black-and-white QR bitmap into mainqr, falling back to a bundled
     * image if encoding fails.
     */
    public void showQRcodeImage(String url) {
        // measure(0, 0) passes unspecified measure specs. The size used is the view's own measured
        // preference, not a size from a finished layout pass.
        mainqr.measure(0, 0);
        int w = mainqr.getMeasuredWidth();
        int h = mainqr.getMeasuredHeight();

        Bitmap bitmap = null;
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The URL is encoded as UTF-8 into a w by h module matrix, which is then copied pixel
            // by pixel.
            BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            for(int y = 0; y < h; y++) {
                for(int x = 0; x < w; x++) {
                    if(bitMatrix.get(x, y)){
                        // Pixels are stored row-major. With w = 200, point (3, 2) goes to index 2
                        // * 200 + 3 = 403, the layout setPixels expects with a stride of w.
                        pixels[y * w + x] = Color.BLACK;
                    } else {
                        pixels[y * w + x] = Color.WHITE;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            mainqr.setImageBitmap(bitmap);

        } catch (WriterException e) {
            // On a WriterException the bundled placeholder image is shown. qrcodeLastTime was
            // already set by the caller, so no new fetch happens until the 15-minute mark.
            mainqr.setImageResource(R.mipmap.qrcode);
        }
    }

    /**
     * Forwards results to the Tencent SDK only while a QQ flow holds a listener. For request code
     * 513 it also calls handleResultData with the same listener. Exceptions from either call are
     * printed and swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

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

    /**
     * Back-key events are consumed before default handling, so back never closes this screen. In
     * this class, finish() is reached only from login callbacks.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
