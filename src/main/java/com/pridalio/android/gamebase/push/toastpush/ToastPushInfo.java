/*
 * Exposes one public constant, the version string for the push module.
 */
package com.pridalio.android.gamebase.push.toastpush;

public class ToastPushInfo {
    public static final String VERSION = "2.8.0";
}
