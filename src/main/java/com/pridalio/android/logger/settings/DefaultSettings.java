/*
 * Fixed fallback values: everything enabled, DEBUG level, one-second timings and seven retained
 * days.
 */
package com.pridalio.android.logger.settings;

import com.pridalio.android.logger.LogLevel;

/**
 * The settings used when neither the console nor a saved copy gives any.
 */
public class DefaultSettings implements LoggerSettings {

  @Override
  public boolean isLogEnabled() {
    return true;
  }

  @Override
  public LogLevel getLogLevel() {
    return LogLevel.DEBUG;
  }

  @Override
  public boolean isLogFileEnabled() {
    return true;
  }

  @Override
  public long getLogFileMaxSize() {
    // 1024 * 1024 = 1,048,576 bytes, a 1 MiB log file.
    return 1024 * 1024;
  }

  @Override
  public boolean isSendEnabled() {
    return true;
  }

  @Override
  public long getSendDelay() {
    // 1000 ms, since LoggerSettings gives times in milliseconds, so one second.
    return 1000;
  }

  @Override
  public long getSendIntervalMillis() {
    return 1000;
  }

  @Override
  public int getSendRetryCount() {
    return 2;
  }

  @Override
  public int getBufferSize() {
    return 1000;
  }

  @Override
  public int getBufferFlushCount() {
    return 20;
  }

  @Override
  public long getBufferTimeout() {
    return 1000;
  }

  @Override
  public int getMaxRetainDays() {
    return 7;
  }
}
