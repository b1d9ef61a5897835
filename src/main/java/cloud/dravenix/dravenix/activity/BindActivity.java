/*
 * Lets a signed-in user attach a phone number, WeChat account or QQ account to their current user
 * id, and on a conflict offers to log in with that account instead. Each of the four buttons
 * checks the shared loginWaitting flag first and sets it while a server call is pending, which
 * also shows the login_wait overlay and blocks back navigation. Phone binding needs a verification
 * code requested from the get-code button. The two social flows bind first, then fetch the profile
 * and cache it under the "other…" keys before finishing. QQ results arrive through
 * onActivityResult, which forwards them to whatever listener is stored in tencentListner at that
 * moment.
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
import cloud.dravenix.dravenix.wxapi.WXEntryActivity;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BindActivity extends BaseComActivity {

	/**
	 * Countdown button that requests the SMS code; start() is called only after the phone number
	 * passes validation.
	 */
	private CountDownButton login_getcode;
	/**
	 * Holds the dialing prefix as "+" followed by the country code, set in initData and by the
	 * country picker, and read back as text when building usernames.
	 */
	private TextView country_phone_num;
	ClearEditText login_phone_code;
	private TextView tv_policy;
	private ClearEditText et_phone_number;
	private TextView ib_login_go;
	TextView showtip;
	/**
	 * Busy flag shared by every click handler and dispatchKeyEvent; it is set before each server
	 * or SDK round trip and cleared on every failure or cancel path, while success paths leave it
	 * set until finish().
	 */
	boolean loginWaitting;
	RelativeLayout login_wait;
	/**
	 * Current QQ listener, replaced by a user-info listener after a successful bind and nulled on
	 * failure so onActivityResult stops forwarding results.
	 */
	IUiListener tencentListner;
	private LinearLayout loginbg;
	/**
	 * Set per QQ click and cleared to null on QQ failure paths; the QQ handler keeps a final local
	 * copy so the conflict path can restore it.
	 */
	Tencent tencentInstance;

	@Override
	protected void initView() {
		CloseActivityWay.activityList.add(BindActivity.this);

		setContentView(R.layout.activity_bind);

		et_phone_number = $$(R.id.et_phone_number);

		ib_login_go = $$(R.id.ib_login_go);

		login_phone_code = $$(R.id.login_phone_code);

		login_getcode = $$(R.id.login_getcode);

		country_phone_num = $$(R.id.country_phone_num);

		login_wait = $$(R.id.login_wait);

		tv_policy = $$(R.id.tv_policy);

		showtip = $$(R.id.tv_tip);

		ImageView btn_wechat = $$(R.id.btn_wechat);

		ImageView btn_qq = $$(R.id.btn_qq);

		loginbg = $$(R.id.login_bg);

		ImageView d_load_iv = $$(R.id.d_load_iv);
		// The rotation is loaded from R.anim.rotating and given a linear interpolator below so the
		// loading icon spins at a constant speed.
		RotateAnimation animation = (RotateAnimation) AnimationUtils
				.loadAnimation(this,R.anim.rotating);
		/* 匀速旋转 */
		animation.setInterpolator(new LinearInterpolator());
		d_load_iv.setAnimation(animation);

		TextView tv_title = $$(R.id.tv_title);

		// A cached login status containing "visitor" means no account is bound yet, so the screen
		// reads "Binding Account"; any other status reads "Change Binding Account".
		if(CacheUtil.getStringData("loginStatus","").contains("visitor")){
			tv_title.setText(SpeedUtil.getLangString("绑定账号","Binding Account"));
			ib_login_go.setText(SpeedUtil.getLangString("绑定账号","Binding Account"));
		}else{
			tv_title.setText(SpeedUtil.getLangString("更换绑定账号","Change Binding Account"));
			ib_login_go.setText(SpeedUtil.getLangString("更换绑定账号","Change Binding Account"));
		}

		// Closing is ignored while a request is pending, so callbacks never return to a finished
		// activity through this button.
		$$(R.id.iv_back_bind).setOnClickListener(view -> {
			if (loginWaitting)
				return;
			finish();
		});

		ib_login_go.setOnClickListener(view -> {
			if (loginWaitting)
				return;
			// Leading zeros are stripped and written back to the field, e.g. " 0013800138000"
			// becomes "13800138000", so the shown number matches what is validated and sent.
			String phone_number = et_phone_number.getText().toString().trim().replaceAll("^(0+)", "");
			et_phone_number.setText(phone_number);
			String countryPrefix = country_phone_num.getText().toString().trim();
			String phone_code = login_phone_code.getText().toString().trim();
			if (phone_number.isEmpty()) {
				showtip.setText(R.string.input_phone_name);
				AnimationUtil.shakeAnimation(et_phone_number);
			} else if (!GeoUtil.isPhoneNumberValid(countryPrefix+phone_number,countryPrefix)) {
				showtip.setText(R.string.input_valid_phone_name);
				AnimationUtil.shakeAnimation(et_phone_number);
			} else if (phone_code.length() != 6) {
				showtip.setText(R.string.input_code);
				AnimationUtil.shakeAnimation(login_phone_code);
			} else {
				showtip.setText("");
				loginWaitting = true;
				login_wait.setVisibility(View.VISIBLE);
				// The server username joins the scheme, prefix and digits, e.g.
				// "phone:+8613800138000"; the same string is reused if the user chooses to log in
				// with it.
				final String username="phone:" + countryPrefix + phone_number;
				ServiceInterface.bindUsername(SpeedDriver.getUserInfoString("userid"), username, phone_code, new SpeedUtil.OnCompleteListener() {
					@Override
					public void onComplete( boolean isSuccess) {
						if (isSuccess) {
							finish();
						} else {
							loginWaitting=false;
							login_wait.setVisibility(View.GONE);
							// The failure reason is matched by substring, so checking
							// "agent-error:" first gives network failures priority over any other
							// text in the reason.
							final String reason = getResult("reason");
							if(reason.contains("agent-error:")) {
								SpeedUtil.showTips(BindActivity.this, SpeedUtil.getLangString("网络错误,请稍后重试","Network error, please try later."));
							}else if (reason.contains("invalid-code")) {
								showtip.setText(R.string.code_error);
								AnimationUtil.shakeAnimation(login_phone_code);
							}else if(reason.contains("username-inuse")){
								// "username-inuse" means the phone already belongs to another
								// account; confirming logs in to that account with the same phone
								// and code through usernameStartup instead of binding.
								SpeedUtil.showYesNoDialog(BindActivity.this, SpeedUtil.getLangString("账号被注册", "Account exist"),SpeedUtil.getLangString("该账号已经被注册\n您可以退出当前账号，然后使用此账号登陆","The account has been registered.\nYou can exit current account and login with this account."), SpeedUtil.getLangString("退出并登陆","Exit and login"), SpeedUtil.getLangString("取消","Cancel"), new SpeedUtil.OnCompleteListener() {
									@Override
									public void onComplete(boolean isConfirm) {
										if(!isConfirm){
											loginWaitting=false;
											login_wait.setVisibility(View.GONE);
										}else{
											// The flag and overlay were cleared above before the
											// dialog opened, so confirming must set them again for
											// the second request.
											loginWaitting=true;
											login_wait.setVisibility(View.VISIBLE);
											ServiceInterface.usernameStartup(username, phone_code, new SpeedUtil.OnCompleteListener() {
												@Override
												public void onComplete(boolean isSuccess) {
													if(isSuccess){
														finish();
													}else{
														loginWaitting=false;
														login_wait.setVisibility(View.GONE);
														final String reason = getResult("reason");
														if (reason.contains("agent-error:")) {
															SpeedUtil.showTips(BindActivity.this, SpeedUtil.getLangString("网络错误,请稍后重试","Network error, please try later."));
														} else if (reason.contains("invalid-code")) {
															showtip.setText(R.string.code_error);
															AnimationUtil.shakeAnimation(login_phone_code);
														}else{
															SpeedUtil.showTips(BindActivity.this, "inner-error");
														}
													}
												}
											});
										}
									}
								});
							}else{
								SpeedUtil.showTips(BindActivity.this, "inner-error");
							}
						}
					}
				});
			}
		});

		// 微信登录
		btn_wechat.setOnClickListener(view -> {
			if (loginWaitting)
				return;
			loginWaitting = true;
			login_wait.setVisibility(View.VISIBLE);
			// wechatLogin hands back the WeChat openid and access_token through getResult; an
			// unsuccessful login just unlocks the screen without a message.
			WXEntryActivity.wechatLogin(BindActivity.this, new SpeedUtil.OnCompleteListener() {
				@Override
				public void onComplete(boolean isSuccess) {
					if (!isSuccess) {
						loginWaitting = false;
						login_wait.setVisibility(View.GONE);
						return;
					}
					final String wx_openid = getResult("openid");
					final String wx_access_token = getResult("access_token");
					// WeChat accounts are bound as "weixin:" plus the openid with an empty
					// verification code, as no SMS step exists for them.
					ServiceInterface.bindUsername(SpeedDriver.getUserInfoString("userid"), "weixin:" + wx_openid, "", new SpeedUtil.OnCompleteListener() {
						@Override
						public void onComplete(boolean isSuccess) {
							if (isSuccess) {
								// After binding, the profile is fetched from the WeChat userinfo
								// endpoint using the token and openid from the login step.
								String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wx_access_token + "&openid=" + wx_openid;
								HttpUtils httpUtils = new HttpUtils();
								httpUtils.get(url, new HttpUtils.HttpCallback() {
									@Override
									public void onSuccess(String data) {
										try {
											JSONObject jsonObject = new JSONObject(data);
											final String nickname = jsonObject.getString("nickname");
											// The gender field is read with get(...).toString() so
											// a numeric value is still stored as text.
											final String gender = jsonObject.get("sex").toString();
											final String headimgurl = jsonObject.getString("headimgurl");
											// Nickname, gender and avatar URL are cached under the
											// shared "other…" keys that the QQ flow also writes.
											CacheUtil.cacheStringData("othername", nickname);
											CacheUtil.cacheStringData("othergender", gender);
											CacheUtil.cacheStringData("otherphoto", headimgurl);
											// ImageTask loads the avatar and the activity finishes
											// in its callback whatever isSuccess is, so a failed
											// download does not keep the user here.
											ImageTask imageTask = new ImageTask(headimgurl, new SpeedUtil.OnCompleteListener() {
												@Override
												public void onComplete(boolean isSuccess) {
													finish();
												}
											});
											imageTask.execute();
										} catch (Exception e) {
											e.printStackTrace();
											finish();
										}
									}

									@Override
									public void onError(String message) {
										finish();
									}
								});
							} else {
								loginWaitting = false;
								login_wait.setVisibility(View.GONE);
								final String reason = getResult("reason");
								if(reason.contains("agent-error:")) {
									SpeedUtil.showTips(BindActivity.this, SpeedUtil.getLangString("网络错误,请稍后重试","Network error, please try later."));
								}else {
									if(reason.contains("username-inuse")) {
										// Same conflict handling as the phone flow, but
										// usernameStartup logs in with "weixin:" plus openid and
										// an empty code, then fetches the profile exactly as a
										// successful bind does.
										SpeedUtil.showYesNoDialog(BindActivity.this, SpeedUtil.getLangString("账号被注册", "Account exist"),SpeedUtil.getLangString("该账号已经被注册\n您可以退出当前账号，然后使用此账号登陆","The account has been registered.\nYou can exit current account and login with this account."), SpeedUtil.getLangString("退出并登陆","Exit and login"), SpeedUtil.getLangString("取消","Cancel"), new SpeedUtil.OnCompleteListener() {
											@Override
											public void onComplete(boolean isConfirm) {
												if(!isConfirm){
													loginWaitting=false;
													login_wait.setVisibility(View.GONE);
												}else{
													loginWaitting=true;
													login_wait.setVisibility(View.VISIBLE);
													ServiceInterface.usernameStartup("weixin:" + wx_openid, "", new SpeedUtil.OnCompleteListener() {
														@Override
														public void onComplete(boolean isSuccess) {
															if(isSuccess){
																String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wx_access_token + "&openid=" + wx_openid;
																HttpUtils httpUtils = new HttpUtils();
																httpUtils.get(url, new HttpUtils.HttpCallback() {
																	@Override
																	public void onSuccess(String data) {
																		try {
																			JSONObject jsonObject = new JSONObject(data);
																			final String nickname = jsonObject.getString("nickname");
																			final String gender = jsonObject.get("sex").toString();
																			final String headimgurl = jsonObject.getString("headimgurl");
																			CacheUtil.cacheStringData("othername", nickname);
																			CacheUtil.cacheStringData("othergender", gender);
																			CacheUtil.cacheStringData("otherphoto", headimgurl);
																			ImageTask imageTask = new ImageTask(headimgurl, new SpeedUtil.OnCompleteListener() {
																				@Override
																				public void onComplete(boolean isSuccess) {
																					finish();
																				}
																			});
																			imageTask.execute();
																		} catch (Exception e) {
																			e.printStackTrace();
																			finish();
																		}
																	}

																	@Override
																	public void onError(String message) {
																		finish();
																	}
																});
															}else{
																loginWaitting = false;
																login_wait.setVisibility(View.GONE);
																final String reason = getResult("reason");
																if(reason.contains("agent-error:")) {
																	SpeedUtil.showTips(BindActivity.this, SpeedUtil.getLangString("网络错误,请稍后重试","Network error, please try later."));
																}else {
																	SpeedUtil.showTips(BindActivity.this, "inner-error");
																}
															}
														}
													});
												}
											}
										});
									}else{
										SpeedUtil.showTips(BindActivity.this, "inner-error");
									}
								}
							}
						}
					});
				}
			});
		});

		// qq登录
		btn_qq.setOnClickListener(view -> {
			if (loginWaitting)
				return;

			// When no QQ client is available the handler stops before setting the busy flag, so
			// the screen stays usable.
			if (!CustomerUtil.isQQClientAvailable(BindActivity.this)) {
				SpeedUtil.showTips(BindActivity.this, getString(R.string.no_install_qq));
				return;
			}
			// A new SDK instance is created on every click; a null result is reported with the
			// same "not installed" message.
			tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID", BindActivity.this);
			if (tencentInstance == null) {
				SpeedUtil.showTips(BindActivity.this, getString(R.string.no_install_qq));
				return;
			}
			// The final local copy survives failure paths that set the tencentInstance field to
			// null, and the nested conflict callback reads it.
			final Tencent tencent = tencentInstance;
			loginWaitting = true;
			login_wait.setVisibility(View.VISIBLE);
			tencentListner = new IUiListener() {
				@Override
				public void onComplete(Object response) {
					try {
						JSONObject jsonObject = (JSONObject) response;
						// getString throws JSONException when any of openid, access_token or
						// expires_in is missing, which is handled by the "auth error" branch
						// below.
						final String qq_open_id = jsonObject.getString("openid");
						String qq_access_token = jsonObject.getString("access_token");
						String qq_expires_in = jsonObject.getString("expires_in");
						ServiceInterface.bindUsername(SpeedDriver.getUserInfoString("userid"), "qq:" + qq_open_id, "", new SpeedUtil.OnCompleteListener() {
							@Override
							public void onComplete(boolean isSuccess) {
								if (isSuccess) {
									// The token and openid from the login response are stored on
									// the instance so getQQToken supplies them to the UserInfo
									// request.
									tencentInstance.setOpenId(qq_open_id);
									tencentInstance.setAccessToken(qq_access_token, qq_expires_in);
									// Replacing the stored listener makes any later activity
									// result go to the profile handler rather than the login
									// handler.
									tencentListner = new IUiListener() {
										@Override
										public void onComplete(Object response) {
											JSONObject jsonObject = (JSONObject) response;
											// optString yields an empty string for absent fields,
											// so a partial profile is still cached instead of
											// failing.
											final String nickname = jsonObject.optString("nickname");
											final String gender = jsonObject.optString("gender");
											final String figureurl_qq_2 = jsonObject.optString("figureurl_qq_2");
											CacheUtil.cacheStringData("othername", nickname);
											CacheUtil.cacheStringData("othergender", gender);
											CacheUtil.cacheStringData("otherphoto", figureurl_qq_2);
											// The avatar URL used is the figureurl_qq_2 field; as
											// in the WeChat flow, every profile outcome ends in
											// finish().
											ImageTask imageTask = new ImageTask(figureurl_qq_2, new SpeedUtil.OnCompleteListener() {
												@Override
												public void onComplete(boolean isSuccess) {
													finish();
												}
											});
											imageTask.execute();
										}

										@Override
										public void onError(UiError uiError) {
											finish();
										}

										@Override
										public void onCancel() {
											finish();
										}
									};
									UserInfo userInfo = new UserInfo(BindActivity.this, tencentInstance.getQQToken());
									userInfo.getUserInfo(tencentListner);
								} else {
									// Clearing the instance and listener on bind failure means
									// onActivityResult ignores any late SDK result.
									loginWaitting = false;
									tencentInstance = null;
									tencentListner = null;
									login_wait.setVisibility(View.GONE);
									final String reason = getResult("reason");
									if(reason.contains("agent-error:")) {
										SpeedUtil.showTips(BindActivity.this, SpeedUtil.getLangString("网络错误,请稍后重试","Network error, please try later."));
									} else {
										if(reason.contains("username-inuse")) {
											// On "username-inuse" the user may log in as the
											// existing "qq:" account; the existing comment below
											// covers why the instance is restored on success.
											SpeedUtil.showYesNoDialog(BindActivity.this, SpeedUtil.getLangString("账号被注册", "Account exist"),SpeedUtil.getLangString("该账号已经被注册\n您可以退出当前账号，然后使用此账号登陆","The account has been registered.\nYou can exit current account and login with this account."), SpeedUtil.getLangString("退出并登陆","Exit and login"), SpeedUtil.getLangString("取消","Cancel"), new SpeedUtil.OnCompleteListener() {
												@Override
												public void onComplete(boolean isConfirm) {
													if(!isConfirm){
														loginWaitting=false;
														login_wait.setVisibility(View.GONE);
													}else{
														loginWaitting=true;
														login_wait.setVisibility(View.VISIBLE);
														ServiceInterface.usernameStartup("qq:" + qq_open_id, "", new SpeedUtil.OnCompleteListener() {
															@Override
															public void onComplete(boolean isSuccess) {
																if(isSuccess){
																	// the instance was cleared when binding failed
																	tencentInstance = tencent;
																	tencentInstance.setOpenId(qq_open_id);
																	tencentInstance.setAccessToken(qq_access_token, qq_expires_in);
																	tencentListner = new IUiListener() {
																		@Override
																		public void onComplete(Object response) {
																			JSONObject jsonObject = (JSONObject) response;
																			final String nickname = jsonObject.optString("nickname");
																			final String gender = jsonObject.optString("gender");
																			final String figureurl_qq_2 = jsonObject.optString("figureurl_qq_2");
																			CacheUtil.cacheStringData("othername", nickname);
																			CacheUtil.cacheStringData("othergender", gender);
																			CacheUtil.cacheStringData("otherphoto", figureurl_qq_2);
																			ImageTask imageTask = new ImageTask(figureurl_qq_2, new SpeedUtil.OnCompleteListener() {
																				@Override
																				public void onComplete(boolean isSuccess) {
																					finish();
																				}
																			});
																			imageTask.execute();
																		}

																		@Override
																		public void onError(UiError uiError) {
																			finish();
																		}

																		@Override
																		public void onCancel() {
																			finish();
																		}
																	};
																	UserInfo userInfo = new UserInfo(BindActivity.this, tencentInstance.getQQToken());
																	userInfo.getUserInfo(tencentListner);
																}else {
																	loginWaitting = false;
																	tencentInstance = null;
																	tencentListner = null;
																	login_wait.setVisibility(View.GONE);
																	final String reason = getResult("reason");
																	if(reason.contains("agent-error:")) {
																		SpeedUtil.showTips(BindActivity.this, SpeedUtil.getLangString("网络错误,请稍后重试","Network error, please try later."));
																	} else {
																		SpeedUtil.showTips(BindActivity.this, "inner-error");
																	}
																}
															}
														});
													}
												}
											});
										}else{
											SpeedUtil.showTips(BindActivity.this, "inner-error");
										}
									}
								}
							}
						});

					} catch (JSONException e) {
						// A JSON error resets the same state as onError and onCancel so the user
						// can retry.
						SpeedUtil.showTips(BindActivity.this, "auth error");
						loginWaitting = false;
						tencentInstance = null;
						tencentListner = null;
						login_wait.setVisibility(View.GONE);
					}

				}

				@Override
				public void onError(UiError uiError) {
					SpeedUtil.showTips(BindActivity.this, uiError.errorMessage);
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
			// Starts QQ authorization with the "all" scope string; the outcome is delivered
			// through onActivityResult to the listener stored above.
			tencentInstance.login(BindActivity.this, "all", tencentListner);
		});

		// 倒计时
		login_getcode.setOnClickListener(view -> {
			if (loginWaitting)
				return;
			// The keyboard is hidden before validation so the error tip and shake are visible.
			UIUtils.closeKey(loginbg);
			String phone_number = et_phone_number.getText().toString().trim().replaceAll("^(0+)", "");
			et_phone_number.setText(phone_number);
			String countryPrefix = country_phone_num.getText().toString().trim();
			String phone_code = login_phone_code.getText().toString().trim();

			// The get-code button checks the number with the same steps as the bind button, except
			// for the code-length rule.
			if (phone_number.isEmpty()) {
				showtip.setText(R.string.input_phone_name);
				AnimationUtil.shakeAnimation(et_phone_number);
			} else if (!GeoUtil.isPhoneNumberValid(countryPrefix+phone_number,countryPrefix)) {
				showtip.setText(R.string.input_valid_phone_name);
				AnimationUtil.shakeAnimation(et_phone_number);
			} else {
				// The countdown starts before sending, and sendVerifyCode's outcome is not
				// examined here, so the button is throttled even if sending fails.
				login_getcode.start();
				showtip.setText("");
				Map<String, String> params = new HashMap<String, String>();
				// The code is requested for the same "phone:" username string the bind button
				// later submits, so prefix and number must not change in between.
				params.put("username", "phone:" + countryPrefix + phone_number);
				ServiceInterface.sendVerifyCode(params);
			}
		});

		// 国家选择
		country_phone_num.setOnClickListener(view -> {
			if (loginWaitting)
				return;
			UIUtils.closeKey(loginbg);
			// The picker writes "+" plus the chosen country code, the same format initData uses,
			// so validation and usernames see a consistent prefix.
			CountryPicker picker = CountryPicker.newInstance(null, country -> country_phone_num.setText("+" + country.code));
			picker.show(getSupportFragmentManager(), "country");
		});

		// Tapping the background only hides the keyboard and is not blocked by the busy flag.
		loginbg.setOnClickListener(view -> {
			UIUtils.closeKey(loginbg);
		});
	}

	@Override
	protected void initData() {
		// Both hint texts are shown at size 12, which StringUtils applies separately from the
		// entered text size.
		StringUtils.setHintTextSize(et_phone_number, getString(R.string.input_phone_name), 12);
		StringUtils.setHintTextSize(login_phone_code, getString(R.string.input_code), 12);

		String[] policyLinks = {getString(R.string.user_policy), getString(R.string.user_privte)};
		// The login_policy text is rendered with user_policy and user_privte passed together in
		// one array.
		ViewUtils.getHintFont(this, tv_policy, getString(R.string.login_policy), policyLinks, true);

		// The starting country comes from the cached "phonelocale" code, falling back to "CN" when
		// nothing is cached.
		Country country = CountryPicker.getaCountry(this,CacheUtil.getStringData("phonelocale","CN"));
		country_phone_num.setText("+"+country.code);

		// One watcher serves both fields and recomputes the button background after every edit,
		// using the same validation as the click handler.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone_number = et_phone_number.getText().toString().trim();
				String countryPrefix = country_phone_num.getText().toString().trim();
				// Zeros are stripped here only for the check; the field itself is normalized when
				// a button is pressed.
				phone_number = phone_number.replaceAll("^(0+)", "");
				String phone_code = login_phone_code.getText().toString().trim();
				// The prefix is read but not watched, so a country change alone does not refresh
				// the colour until the next edit.
				if (GeoUtil.isPhoneNumberValid(countryPrefix+phone_number,countryPrefix)
						&& phone_code.length() == 6) {
					ib_login_go.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue));
				} else {
					ib_login_go.setBackground(UIUtils.getDrawable(R.drawable.ripple_main_blue_light));
				}
			}
		};

		et_phone_number.addTextChangedListener(textWatcher);
		login_phone_code.addTextChangedListener(textWatcher);
		// The flag starts cleared once the views and listeners exist.
		loginWaitting = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only while a QQ flow is active; after failure or cancel the
		// listener is null and results are dropped.
		if (tencentListner != null) {
			try {
				Tencent.onActivityResultData(requestCode, resultCode, data, tencentListner);
				// For request code 513 the data is also passed to handleResultData with the same
				// listener; exceptions from either SDK call are printed and ignored.
				if (requestCode == 513) {
					Tencent.handleResultData(data, tencentListner);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While a request is pending the back key is consumed on both press and release, matching
		// the guard on the close button.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			if (loginWaitting) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
