/*
 * Holds the twelve logger settings in protected fields that a subclass fills from its own source
 * in update(). The constructor loads DefaultSettings first, so every getter returns a usable value
 * even if update() is never called or fails. Being protected, the fields are also read and written
 * directly by SettingsLoader in this package.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.LogLevel;

/**
 * Settings that a source fills in through update(); until then they are the defaults.
 */
public abstract class BaseSettings implements LoggerSettings {

  private final String name;

  protected boolean logEnabled;
  protected LogLevel logLevel;
  protected boolean logFileEnabled;
  protected long logFileMaxSize;
  protected boolean sendEnabled;
  protected long sendDelay;
  protected long sendIntervalMillis;
  protected int sendRetryCount;
  protected int bufferSize;
  protected int bufferFlushCount;
  protected long bufferTimeout;
  protected int maxRetainDays;

  protected BaseSettings(@NonNull String name) {
    this.name = name;
    // Without this call, the fields would start as false, zero and a null log level until some
    // source applied its values.
    applySettings(new DefaultSettings());
  }

  public abstract void update(@NonNull Context context, @NonNull ApiVersion version,
                              @NonNull ServiceZone serviceZone, @NonNull String appKey);

  /**
   * Overwrites all twelve values at once from any LoggerSettings, so a source can replace
   * defaults, a saved copy or earlier values in one call. A field added here must also be added to
   * SettingsLoader's save and load.
   */
  public void applySettings(@NonNull LoggerSettings settings) {
    logEnabled = settings.isLogEnabled();
    logLevel = settings.getLogLevel();
    logFileEnabled = settings.isLogFileEnabled();
    logFileMaxSize = settings.getLogFileMaxSize();
    sendEnabled = settings.isSendEnabled();
    sendDelay = settings.getSendDelay();
    sendIntervalMillis = settings.getSendIntervalMillis();
    sendRetryCount = settings.getSendRetryCount();
    bufferSize = settings.getBufferSize();
    bufferFlushCount = settings.getBufferFlushCount();
    bufferTimeout = settings.getBufferTimeout();
    maxRetainDays = settings.getMaxRetainDays();
  }

  @NonNull
  public String getName() {
    return name;
  }

  @Override
  public boolean isLogEnabled() {
    return logEnabled;
  }

  @Override
  public LogLevel getLogLevel() {
    return logLevel;
  }

  @Override
  public boolean isLogFileEnabled() {
    return logFileEnabled;
  }

  @Override
  public long getLogFileMaxSize() {
    return logFileMaxSize;
  }

  @Override
  public boolean isSendEnabled() {
    return sendEnabled;
  }

  @Override
  public long getSendDelay() {
    return sendDelay;
  }

  @Override
  public long getSendIntervalMillis() {
    return sendIntervalMillis;
  }

  @Override
  public int getSendRetryCount() {
    return sendRetryCount;
  }

  @Override
  public int getBufferSize() {
    return bufferSize;
  }

  @Override
  public int getBufferFlushCount() {
    return bufferFlushCount;
  }

  @Override
  public long getBufferTimeout() {
    return bufferTimeout;
  }

  @Override
  public int getMaxRetainDays() {
    return maxRetainDays;
  }
}
