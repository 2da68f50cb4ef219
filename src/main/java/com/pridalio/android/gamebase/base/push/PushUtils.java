/*
 * Static helpers for push notifications: the app's label, a manifest flag and a string length that
 * tolerates null.
 */
package com.pridalio.android.gamebase.base.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helpers of the push notification.
 */
public final class PushUtils {
    private PushUtils() {
    }

    public static String getApplicationName(Context context) {
        // loadLabel gives the manifest label, or the package name when no label is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * True when the app's meta-data "com.gamebase.push.suppressInForeground" asks that no
     * notification be posted while the app is in the foreground.
     */
    public static boolean shouldSuppressInForeground(Context context) {
        try {
            // GET_META_DATA is needed for info.metaData to be filled in; the NameNotFoundException
            // case returns false, the same as an absent flag.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Missing meta-data or a missing key defaults to false, so notifications show in the
            // foreground unless the flag is set to true.
            return metaData != null && metaData.getBoolean("com.gamebase.push.suppressInForeground", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getTextLength(String text) {
        // A null text counts as length 0.
        return (text != null) ? text.length() : 0;
    }
}
