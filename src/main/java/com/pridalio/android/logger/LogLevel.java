/*
 * Ranks log levels by android.util.Log priority. The Logger compares priority() values to decide
 * which logs pass.
 */
package com.pridalio.android.logger;

import android.util.Log;

/**
 * Log levels, from NONE up; priority() gives the android.util.Log priority of each.
 */
public enum LogLevel {
  /**
   * NONE takes the lowest priority, VERBOSE, so a NONE threshold lets every level through.
   */
  NONE(Log.VERBOSE),
  DEBUG(Log.DEBUG),
  INFO(Log.INFO),
  WARN(Log.WARN),
  ERROR(Log.ERROR),
  FATAL(Log.ASSERT);

  private final int priority;

  LogLevel(int priority) {
    this.priority = priority;
  }

  public int priority() {
    return priority;
  }
}
