/*
 * Precondition checks that throw IllegalArgumentException for null or empty arguments and
 * IllegalStateException for the wrong thread. The thread test is UiThreadHelper.isOnUiThread.
 */
package com.pridalio.android.util;

public final class Validate {

  private Validate() {
  }

  public static void notNull(Object value, String message) {
    if (value == null) {
      throw new IllegalArgumentException(message);
    }
  }

  public static void notNullOrEmpty(String value, String message) {
    // TextUtil.isEmpty rejects null and zero-length strings but accepts blank text.
    if (TextUtil.isEmpty(value)) {
      throw new IllegalArgumentException(message);
    }
  }

  public static void runningOnUiThread(String message) {
    if (!UiThreadHelper.isOnUiThread()) {
      throw new IllegalStateException(message);
    }
  }

  public static void runningOnWorkerThread(String message) {
    if (UiThreadHelper.isOnUiThread()) {
      throw new IllegalStateException(message);
    }
  }
}
