package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK's IUiListener: the outcome of a login or profile request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
