/*
 * Decides whether code is on the UI thread by comparing the current Looper with the main one.
 * Posting uses one shared Handler bound to the main looper. The assert methods throw
 * IllegalStateException when called on the wrong thread.
 */
package com.pridalio.android.util;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadHelper {

  private static final Handler handler = new Handler(Looper.getMainLooper());

  private UiThreadHelper() {
  }

  /**
   * Runs at once on the UI thread; from any other thread, posts to it.
   */
  public static void runOnUiThread(Runnable runnable) {
    if (isOnUiThread()) {
      runnable.run();
    } else {
      // The posted runnable runs later, after the caller returns, in the main queue's order.
      handler.post(runnable);
    }
  }

  public static void assertOnUiThread() {
    if (!isOnUiThread()) {
      throw new IllegalStateException("Must be called on the UI thread.");
    }
  }

  public static void assertNotOnUiThread() {
    if (isOnUiThread()) {
      throw new IllegalStateException("Must not be called on the UI thread.");
    }
  }

  static boolean isOnUiThread() {
    return Looper.myLooper() == Looper.getMainLooper();
  }
}
