/*
 * Reads the host app's display name from its application label via the package manager. A null
 * label comes back as the text "null" through String.valueOf.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;

/**
 * Facts about the hosting application.
 */
public final class ApplicationUtil {
    private ApplicationUtil() {
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
