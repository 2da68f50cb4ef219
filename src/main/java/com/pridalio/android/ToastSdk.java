/*
 * Public static entry point that forwards calls to the ToastCore singleton, guards one-time
 * initialization, and holds the debug flag that sets ToastLog's level.
 */
package com.pridalio.android;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.List;

public class ToastSdk {

  private static final String TAG = "ToastSdk";

  private static boolean initialized;
  private static boolean debugMode;

  private ToastSdk() {
  }

  /**
   * @deprecated Do not use this method any longer.
   */
  @Deprecated
  public static synchronized void initialize(@NonNull Context context) {
    if (initialized) {
      ToastLog.w(TAG, "It has already been initialized.");
      return;
    }

    Validate.notNull(context, "context cannot be null.");

    ToastCore.getInstance().initialize(context);

    // Set only after ToastCore.initialize returns, so if that call throws, a later call can retry.
    initialized = true;
  }

  public static synchronized boolean isInitialized() {
    return initialized;
  }

  @NonNull
  public static Context getApplicationContext() {
    return ToastCore.getInstance().getApplicationContext();
  }

  public static void setDebugMode(boolean enabled) {
    // Debug mode logs from DEBUG upward; otherwise only warnings and errors are logged.
    ToastLog.setLogLevel(enabled ? Log.DEBUG : Log.WARN);
    debugMode = enabled;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  public static void setUserId(String userId) {
    // Throws IllegalStateException before initialize if the value differs from the current one,
    // because the change broadcast needs the application context.
    ToastCore.getInstance().setUserId(userId);
  }

  @Nullable
  public static String getUserId() {
    return ToastCore.getInstance().getUserId();
  }

  /**
   * Before initialize there is no processor, so policies passed then are dropped rather than kept.
   */
  public static void setOptionalPolicies(List<String> policies) {
    ToastCore.getInstance().setOptionalPolicies(policies);
  }

  @NonNull
  public static String getSdkVersion() {
    return "0.21.0";
  }
}
