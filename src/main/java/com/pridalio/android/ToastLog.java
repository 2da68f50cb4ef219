/*
 * Filters log calls by a process-wide minimum priority, WARN by default, before passing them to
 * android.util.Log; v, d, i, w and e only fix the priority.
 */
package com.pridalio.android;

import android.util.Log;

/**
 * The core's android.util.Log wrapper: a message below the set level is dropped.
 */
public final class ToastLog {

  private static volatile int logLevel = Log.WARN;

  private ToastLog() {
  }

  public static void setLogLevel(int priority) {
    logLevel = priority;
  }

  public static void v(String tag, String message) {
    println(Log.VERBOSE, tag, message);
  }

  public static void d(String tag, String message) {
    println(Log.DEBUG, tag, message);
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
    // Log priority constants rise with severity, so under the default WARN, v, d and i are dropped
    // while w and e pass.
    if (priority >= logLevel) {
      // String.valueOf turns a null message into the text "null".
      Log.println(priority, tag, String.valueOf(message));
    }
  }
}
