package com.qiyukf.unicorn.api;

import android.content.Context;

/**
 * Stand-in for the customer-service chat SDK's Unicorn entry point (no registry serves the SDK).
 * It keeps the user info it is given until logout, and opens no chat: there is no service to
 * reach here, so openServiceActivity shows nothing.
 */
public final class Unicorn {
    private static YSFUserInfo userInfo;

    private Unicorn() {
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
    }

    public static void logout() {
        userInfo = null;
    }
}
