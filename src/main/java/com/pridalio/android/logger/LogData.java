/*
 * A read-only view of a log for filters: type, level, message and time.
 */
package com.pridalio.android.logger;

/**
 * What a log filter reads of a log; logTime() is 0 when the time is unknown.
 */
public interface LogData {
  String logType();

  LogLevel logLevel();

  String logMessage();

  long logTime();
}
