/*
 * Installs itself as the default uncaught-exception handler on construction and keeps the handler
 * it replaced. Each crash becomes a FATAL log entry of type CRASH, sent through the logger. The
 * earlier handler then gets the exception.
 */
package com.pridalio.android.crash;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;
import com.pridalio.android.crash.session.SessionTracker;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.logger.Logger;

/**
 * Reports each uncaught exception through a logger to the crash collector, with the session, the
 * stack trace and the adapter's fields, then hands the exception on to the handler that was there
 * before.
 */
public class CrashReporter extends SessionTracker implements Thread.UncaughtExceptionHandler {

  private static final String TAG = "CrashReporter";

  private final Logger logger;
  @Nullable
  private final Thread.UncaughtExceptionHandler previousHandler;
  @Nullable
  private volatile CrashDataAdapter adapter;

  public CrashReporter(@NonNull Logger logger) {
    this.logger = logger;
    // The previous handler is read before this one is installed; read after, it would be this
    // object and the hand-on would recurse.
    this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
    start();
  }

  public void setCrashDataAdapter(@Nullable CrashDataAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected void onSessionCreated(@NonNull String sessionId) {
    ToastLog.d(TAG, "Crash session " + sessionId);
  }

  @Override
  public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
    try {
      LogEntry.Builder builder = LogEntry.newBuilder()
          .setLogType("CRASH")
          .setLogLevel(LogLevel.FATAL)
          .setLogMessage(String.valueOf(throwable))
          .setUserField("stackTrace", Log.getStackTraceString(throwable))
          .setUserField("thread", thread.getName())
          .setUserField("sessionId", getSessionId());
      // Read once into a local so a concurrent setCrashDataAdapter cannot swap or clear it between
      // the check and the call.
      CrashDataAdapter current = adapter;
      if (current != null) {
        builder.setUserFields(current.getUserFields());
      }
      logger.sendCrash(builder.build());
    } catch (RuntimeException e) {
      ToastLog.w(TAG, "Crash report failed: " + e);
    } finally {
      if (previousHandler != null) {
        previousHandler.uncaughtException(thread, throwable);
      }
    }
  }
}
