package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ sign-in SDK's UserInfo: the QQ profile request. QQ is not installed here, so
 * it answers onError with NOT_INSTALLED.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(Tencent.NOT_INSTALLED, Tencent.NOT_INSTALLED_MESSAGE, null));
    }
}
