package com.socks.library;

import android.util.Log;

/**
 * Stand-in for the KLog logging library, which no registry serves: the calls the app makes,
 * written to android.util.Log under the tag "KLog".
 */
public final class KLog {
    private static final String TAG = "KLog";

    private KLog() {
    }

    public static void v(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Object msg, Throwable error) {
        Log.e(TAG, String.valueOf(msg), error);
    }

    public static void a(Object msg) {
        Log.wtf(TAG, String.valueOf(msg));
    }
}
