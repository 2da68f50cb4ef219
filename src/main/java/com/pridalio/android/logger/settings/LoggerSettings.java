/*
 * Read-only view of the twelve values a logger follows, implemented by DefaultSettings and
 * BaseSettings; the log level is an enum constant, and the rest are booleans and numbers.
 */
package com.pridalio.android.logger.settings;

import com.pridalio.android.logger.LogLevel;

/**
 * The settings that a logger follows. Times are in milliseconds, sizes of the log file in bytes.
 */
public interface LoggerSettings {
  boolean isLogEnabled();

  LogLevel getLogLevel();

  boolean isLogFileEnabled();

  long getLogFileMaxSize();

  boolean isSendEnabled();

  long getSendDelay();

  long getSendIntervalMillis();

  int getSendRetryCount();

  int getBufferSize();

  int getBufferFlushCount();

  long getBufferTimeout();

  int getMaxRetainDays();
}
