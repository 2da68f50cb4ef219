/*
 * Holds static, process-wide logging state: one level and one prefix shared by all callers. Both
 * fields are volatile, so a change made on one thread is seen by the next log call on any thread.
 * Every level method goes through println, which compares the priority with the level before
 * writing.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * The game layer's android.util.Log wrapper: a message below the set level is dropped, and each
 * message starts with the set prefix.
 */
public final class Logger {
    /**
     * The default is WARN, so only warn and error messages print until setLogLevel lowers it.
     */
    private static volatile int logLevel = Log.WARN;
    private static volatile String prefix = "";

    private Logger() {
    }

    /**
     * @param priority an android.util.Log priority, such as Log.VERBOSE (2) or Log.WARN (5)
     */
    public static void setLogLevel(int priority) {
        logLevel = priority;
    }

    public static void setMessagePrefix(String tag, String messagePrefix) {
        // Wraps the name in brackets, so "Game" turns the message "Hi" into "[Game] Hi".
        prefix = "[" + messagePrefix + "] ";
        // Logged at debug level, so this line appears only when the level is DEBUG or lower.
        d(tag, "Log prefix: " + messagePrefix);
    }

    public static void v(String tag, String message) {
        println(Log.VERBOSE, tag, message);
    }

    public static void d(String tag, String message) {
        println(Log.DEBUG, tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        println(Log.DEBUG, tag, message + '\n' + Log.getStackTraceString(throwable));
    }

    public static void i(String tag, String message) {
        println(Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        println(Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        println(Log.ERROR, tag, message);
    }

    private static void println(int priority, String tag, String message) {
        // With level WARN (5), an INFO (4) message is dropped and an ERROR (6) message is written.
        if (priority >= logLevel) {
            Log.println(priority, tag, prefix + message);
        }
    }
}
