/*
 * Immutable pair of a built LoggerConfiguration and a crash-reporting flag, made through a Builder
 * that forwards the app key and zone to an inner LoggerConfiguration.Builder.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;

/**
 * The default logger's configuration: a logger configuration and whether crashes are reported.
 */
public class ToastLoggerConfiguration {

  private final LoggerConfiguration loggerConfiguration;
  private final boolean crashReporterEnabled;

  private ToastLoggerConfiguration(Builder builder) {
    // The inner builder is built here, so every build() call yields a fresh LoggerConfiguration
    // from the builder's state at that moment.
    this.loggerConfiguration = builder.loggerBuilder.build();
    this.crashReporterEnabled = builder.crashReporterEnabled;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @NonNull
  public LoggerConfiguration getLoggerConfiguration() {
    return loggerConfiguration;
  }

  public boolean isEnabledCrashReporter() {
    return crashReporterEnabled;
  }

  public static class Builder {
    private final LoggerConfiguration.Builder loggerBuilder = new LoggerConfiguration.Builder();
    /**
     * Crash reporting stays on unless setEnabledCrashReporter(false) is called before build().
     */
    private boolean crashReporterEnabled = true;

    private Builder() {
    }

    public Builder setAppKey(String appKey) {
      loggerBuilder.setAppKey(appKey);
      return this;
    }

    public Builder setServiceZone(ServiceZone serviceZone) {
      loggerBuilder.setServiceZone(serviceZone);
      return this;
    }

    public Builder setEnabledCrashReporter(boolean enabled) {
      this.crashReporterEnabled = enabled;
      return this;
    }

    public ToastLoggerConfiguration build() {
      return new ToastLoggerConfiguration(this);
    }
  }
}
