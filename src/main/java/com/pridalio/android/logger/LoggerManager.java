/*
 * A process-wide registry that creates at most one Logger per app key and hands it back by key.
 * Both methods are synchronized, so a check followed by a put cannot race with another thread
 * creating a logger for the same key.
 */
package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one logger for each app key.
 */
public final class LoggerManager {

  /**
   * A plain HashMap that is guarded by the synchronized methods. Nothing removes entries, so a key
   * is never free to reuse.
   */
  private final Map<String, Logger> loggers = new HashMap<>();

  private LoggerManager() {
  }

  public static LoggerManager getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * @throws IllegalArgumentException when the configuration has no app key.
   * @throws IllegalStateException when a logger for the app key exists already.
   */
  @NonNull
  public synchronized Logger newLogger(@NonNull Context context,
                                       @NonNull LoggerConfiguration configuration) {
    Validate.notNull(context, "context cannot be null.");
    Validate.notNull(configuration, "configuration cannot be null.");
    Validate.notNullOrEmpty(configuration.getAppKey(), "App key cannot be null or empty.");
    if (loggers.containsKey(configuration.getAppKey())) {
      throw new IllegalStateException(
          "A logger for the app key " + configuration.getAppKey() + " exists already.");
    }
    // The logger gets the application context, never the caller's own context, and it starts
    // fetching its settings as soon as it is created here.
    Logger logger = new Logger(context.getApplicationContext(), configuration);
    loggers.put(configuration.getAppKey(), logger);
    return logger;
  }

  @Nullable
  public synchronized Logger getLogger(String appKey) {
    // Returns null for a key that has no logger, including a null key.
    return loggers.get(appKey);
  }

  /**
   * The holder class creates the instance on the first getInstance call, and class initialisation
   * makes that creation thread-safe.
   */
  private static class Holder {
    private static final LoggerManager INSTANCE = new LoggerManager();
  }
}
