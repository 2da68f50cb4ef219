/*
 * Thin forwarding layer that sends every push-library log line through ToastLog with the caller's
 * tag.
 */
package com.pridalio.android.push;

import android.util.Log;

import com.pridalio.android.ToastLog;

/**
 * The push library's log, written through the core's {@link ToastLog}.
 */
public final class PushLog {

    private PushLog() {
    }

    public static void d(String tag, String message) {
        ToastLog.d(tag, message);
    }

    public static void i(String tag, String message) {
        ToastLog.i(tag, message);
    }

    public static void w(String tag, String message) {
        ToastLog.w(tag, message);
    }

    public static void e(String tag, String message) {
        ToastLog.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        // ToastLog.e takes no throwable here, so the stack trace is appended to the message after
        // a newline.
        ToastLog.e(tag, message + "\n" + Log.getStackTraceString(throwable));
    }
}
