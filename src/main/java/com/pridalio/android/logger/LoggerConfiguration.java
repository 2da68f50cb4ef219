/*
 * Holds the app key and service zone that a Logger uses to find its settings and its upload URLs.
 * The builder leaves the app key null until it is set and starts the zone at REAL. The app key is
 * checked in LoggerManager, not here.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;

/**
 * What a logger logs under: its app key and the zone of its servers.
 */
public class LoggerConfiguration {

  private final String appKey;
  private final ServiceZone serviceZone;

  private LoggerConfiguration(Builder builder) {
    this.appKey = builder.appKey;
    this.serviceZone = builder.serviceZone;
  }

  public String getAppKey() {
    return appKey;
  }

  @NonNull
  public ServiceZone getServiceZone() {
    return serviceZone;
  }

  public static class Builder {
    /**
     * No default and no check here. A null or empty key is rejected in LoggerManager.newLogger.
     */
    private String appKey;
    private ServiceZone serviceZone = ServiceZone.REAL;

    public Builder setAppKey(String appKey) {
      this.appKey = appKey;
      return this;
    }

    /**
     * A null zone keeps REAL.
     */
    public Builder setServiceZone(ServiceZone serviceZone) {
      if (serviceZone != null) {
        this.serviceZone = serviceZone;
      }
      return this;
    }

    public LoggerConfiguration build() {
      return new LoggerConfiguration(this);
    }
  }
}
