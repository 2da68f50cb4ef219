/*
 * Reads the server's settings object into immutable fields: six top-level values plus three nested
 * objects, logConfig, sendConfig and bufferConfig, each parsed by its own inner class. Together
 * they carry the same twelve values, under the same key names, that LoggerSettings exposes as a
 * flat list. The constructors are package-private, so only this package builds one from JSON.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The console's logger settings of an app key, read from the server's settings object.
 */
public class ConsoleConfig {

  private final boolean logEnabled;
  private final LogLevel logLevel;
  private final boolean logFileEnabled;
  private final long logFileMaxSize;
  private final ConsoleLogConfig logConfig;
  private final ConsoleSendConfig sendConfig;
  private final ConsoleBufferConfig bufferConfig;
  private final long bufferTimeout;
  private final int maxRetainDays;

  /**
   * Every key is required, because the get methods of JSONObject throw JSONException when a key is
   * absent or cannot be converted. One missing field therefore rejects the whole object instead of
   * leaving a default.
   */
  ConsoleConfig(@NonNull JSONObject json) throws JSONException {
    logEnabled = json.getBoolean("logEnabled");
    // valueOf matches the exact enum constant name, so "DEBUG" parses but "debug" throws
    // IllegalArgumentException, which is not a JSONException and is not declared.
    logLevel = LogLevel.valueOf(json.getString("logLevel"));
    logFileEnabled = json.getBoolean("logFileEnabled");
    // Read as a long; LoggerSettings gives the log file size in bytes.
    logFileMaxSize = json.getLong("logFileMaxSize");
    logConfig = new ConsoleLogConfig(json.getJSONObject("logConfig"));
    sendConfig = new ConsoleSendConfig(json.getJSONObject("sendConfig"));
    bufferConfig = new ConsoleBufferConfig(json.getJSONObject("bufferConfig"));
    bufferTimeout = json.getLong("bufferTimeout");
    maxRetainDays = json.getInt("maxRetainDays");
  }

  public boolean isLogEnabled() {
    return logEnabled;
  }

  public LogLevel getLogLevel() {
    return logLevel;
  }

  public boolean isLogFileEnabled() {
    return logFileEnabled;
  }

  public long getLogFileMaxSize() {
    return logFileMaxSize;
  }

  public ConsoleLogConfig getLogConfig() {
    return logConfig;
  }

  public ConsoleSendConfig getSendConfig() {
    return sendConfig;
  }

  public ConsoleBufferConfig getBufferConfig() {
    return bufferConfig;
  }

  public long getBufferTimeout() {
    return bufferTimeout;
  }

  public int getMaxRetainDays() {
    return maxRetainDays;
  }

  /**
   * The logConfig object, holding sendEnabled and sendDelay; both keys are required like the outer
   * ones.
   */
  public static class ConsoleLogConfig {
    private final boolean sendEnabled;
    private final long sendDelay;

    ConsoleLogConfig(@NonNull JSONObject json) throws JSONException {
      sendEnabled = json.getBoolean("sendEnabled");
      sendDelay = json.getLong("sendDelay");
    }

    public boolean isSendEnabled() {
      return sendEnabled;
    }

    public long getSendDelay() {
      return sendDelay;
    }
  }

  /**
   * The sendConfig object; the interval is in milliseconds, and the retry count is read as an int.
   */
  public static class ConsoleSendConfig {
    private final long sendIntervalMillis;
    private final int sendRetryCount;

    ConsoleSendConfig(@NonNull JSONObject json) throws JSONException {
      sendIntervalMillis = json.getLong("sendIntervalMillis");
      sendRetryCount = json.getInt("sendRetryCount");
    }

    public long getSendIntervalMillis() {
      return sendIntervalMillis;
    }

    public int getSendRetryCount() {
      return sendRetryCount;
    }
  }

  /**
   * The bufferConfig object; both values are read as ints, so a fractional or oversized number
   * fails or is narrowed by JSONObject.
   */
  public static class ConsoleBufferConfig {
    private final int bufferSize;
    private final int bufferFlushCount;

    ConsoleBufferConfig(@NonNull JSONObject json) throws JSONException {
      bufferSize = json.getInt("bufferSize");
      bufferFlushCount = json.getInt("bufferFlushCount");
    }

    public int getBufferSize() {
      return bufferSize;
    }

    public int getBufferFlushCount() {
      return bufferFlushCount;
    }
  }
}
