/*
 * Forwards debug, info and error lines to ToastLog with "IAP/" before the tag, so
 * IapLog.d("Setup", m) logs under the tag "IAP/Setup".
 */
package com.pridalio.android.iap;

import com.pridalio.android.ToastLog;

/**
 * The IAP library's log: the core log under one prefix, so its lines can be told apart.
 */
public final class IapLog {
    private static final String PREFIX = "IAP/";

    private IapLog() {
    }

    public static void d(String tag, String message) {
        ToastLog.d(PREFIX + tag, message);
    }

    public static void i(String tag, String message) {
        ToastLog.i(PREFIX + tag, message);
    }

    public static void e(String tag, String message) {
        ToastLog.e(PREFIX + tag, message);
    }
}
