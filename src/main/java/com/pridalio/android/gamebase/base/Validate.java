/*
 * Argument and state checks that throw at the first broken rule. A null argument gives
 * NullPointerException, an empty string or map gives IllegalArgumentException, and the wrong
 * thread gives IllegalStateException. A missing INTERNET permission also gives
 * IllegalStateException unless the caller asks only for a warning. Each message names the argument
 * by the name the caller passes.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

public final class Validate {

    //-- Code null check.
    public static void checkNotNull(Object code, String name) {
        if(code == null) {
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    //-- Code empty check.
    public static void checkNotEmpty(String code, String name) {
        if(StringChecker.isNullOrEmpty(code)) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    //-- Map empty check.
    public static void checkMapNotEmpty(Map map, String name) {
        // The map must not be null, because size() is called on it directly.
        if (map.size() == 0) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be empty");
        }
    }

    //-- Called from main thread.
    public static void assertMainThread(String message) {
        // Compares the main Looper with this thread's Looper. A background thread without a Looper
        // gets null from myLooper(), which never equals the main Looper, so it throws too.
        if(!Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new IllegalStateException(message);
        }
    }

    public static void assertMainThread() {
        assertMainThread("This method should be called from the UI thread.");
    }

    //-- Not called from main thread.
    public static void assertNotMainThread(String message) {
        // The reverse test: it throws only when this thread's Looper is the main one, so any other
        // thread passes, with or without a Looper.
        if(Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new IllegalStateException(message);
        }
    }

    public static void assertNotMainThread() {
        assertNotMainThread("This method should not be called from the UI thread.");
    }

    //-- Internet permission check
    public static void checkInternetPermission(Context context) {
        // This form always throws when the permission is missing.
        checkInternetPermission(context, true);
    }

    public static void checkInternetPermission(Context context, boolean isExceptionOn) {
        checkNotNull(context, "context");
        // checkCallingOrSelfPermission also counts the app itself, so this tests whether the app
        // holds INTERNET.
        if(context.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_DENIED) {
            if (isExceptionOn) {
                throw new IllegalStateException("No internet permissions granted for the app, please add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.");
            } else {
                // With exceptions off, a missing permission is only logged at warn level and the
                // method returns normally.
                Logger.w("Validate", "No internet permissions granted for the app, please add <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.");
            }
        }
    }

    /**
     * Null or zero length counts as empty; a string of spaces does not.
     */
    private static class StringChecker {
        public static boolean isNullOrEmpty(CharSequence str) {
            if (str == null) {
                return true;
            }

            // Turns any CharSequence into a String so isEmpty() can be used. For example, a
            // StringBuilder with no characters gives "" and returns true.
            String strValue = String.valueOf(str);
            if (strValue.isEmpty()) {
                return true;
            }

            return false;
        }
    }
}
