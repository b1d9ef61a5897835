package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ sign-in SDK's Tencent entry point (no registry serves the SDK). QQ is not
 * installed here: login answers onError with NOT_INSTALLED, and no QQ result ever comes back to
 * the activity, so the callers' failure paths run.
 */
public class Tencent {
    public static final int NOT_INSTALLED = -1;
    public static final String NOT_INSTALLED_MESSAGE = "QQ is not installed";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(NOT_INSTALLED, NOT_INSTALLED_MESSAGE, null));
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Hands a QQ result to the listener; QQ never answers here, so there is none and false is returned. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Same as onActivityResultData for the login request's data: there is none. */
    public static void handleResultData(Intent data, IUiListener listener) {
    }
}
