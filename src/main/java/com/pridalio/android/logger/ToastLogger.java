/*
 * Holds the process-wide default logger and its optional crash reporter in static fields guarded
 * by the class lock. initialize() must run first. It builds the logger through LoggerManager in
 * the SDK's application context and, when crash reporting is on, wraps that logger in a
 * CrashReporter. The static log, user-field and listener calls then forward to that one logger,
 * and each throws IllegalStateException until it exists.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.crash.CrashDataAdapter;
import com.pridalio.android.crash.CrashReporter;
import com.pridalio.android.util.Validate;

/**
 * The default logger of the game, and its crash reporter.
 */
public final class ToastLogger {

  private static final String TAG = "ToastLogger";

  /**
   * Set once by initialize() and never cleared here, so after the first success every later
   * initialize() only warns.
   */
  @Nullable
  private static Logger logger;
  /**
   * Stays null before initialize() and whenever the configuration turned crash reporting off;
   * setCrashDataAdapter() checks for that.
   */
  @Nullable
  private static CrashReporter crashReporter;

  private ToastLogger() {
  }

  /**
   * Creates the default logger in the initialized SDK's context, and starts the crash reporter
   * when the configuration enables it. A repeated call only logs a warning.
   *
   * @throws IllegalArgumentException when the configuration has no app key.
   * @throws IllegalStateException when the SDK is not initialized, or a logger for the app key
   *                               exists already.
   */
  public static synchronized void initialize(@NonNull ToastLoggerConfiguration configuration) {
    Validate.notNull(configuration, "configuration cannot be null.");
    if (logger != null) {
      ToastLog.w(TAG, "It has already been initialized.");
      return;
    }
    logger = LoggerManager.getInstance().newLogger(ToastSdk.getApplicationContext(),
        configuration.getLoggerConfiguration());
    if (configuration.isEnabledCrashReporter()) {
      crashReporter = new CrashReporter(logger);
    }
  }

  public static synchronized boolean isInitialized() {
    return logger != null;
  }

  /**
   * Only the lookup in getLogger() runs under the class lock; the entry itself is handed to the
   * logger outside it.
   */
  public static void log(@NonNull LogEntry entry) {
    getLogger().log(entry);
  }

  public static void setUserField(String field, Object value) {
    getLogger().setUserField(field, value);
  }

  public static void setLoggerListener(@Nullable ToastLoggerListener listener) {
    getLogger().setLoggerListener(listener);
  }

  /**
   * Has no effect when crash reporting is off.
   */
  public static synchronized void setCrashDataAdapter(@Nullable CrashDataAdapter adapter) {
    if (crashReporter != null) {
      crashReporter.setCrashDataAdapter(adapter);
    }
  }

  private static synchronized Logger getLogger() {
    if (logger == null) {
      throw new IllegalStateException("ToastLogger is not initialized.");
    }
    return logger;
  }
}
