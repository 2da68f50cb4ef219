/*
 * Builds log text for the plug-in: makePrefix("Auth") gives "[Auth] ", and makeMessage with that
 * prefix and "done" gives "[Auth] done".
 */
package com.pridalio.android.gamebase.unityplugin.common;

/**
 * Log helpers of the engine plug-in.
 */
public final class GamebasePluginUtil {
    public static String tag = "GamebasePlugin";

    private GamebasePluginUtil() {
    }

    public static String makePrefix(String name) {
        return "[" + name + "] ";
    }

    public static String makeMessage(String prefix, String message) {
        return prefix + message;
    }
}
