/*
 * Names the three server zones; toServiceZone trims and upper-cases in Locale.US, so " beta "
 * gives BETA while "gamma" or null gives the fallback.
 */
package com.pridalio.android;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The server zone that every base URL is chosen by.
 */
public enum ServiceZone {
  ALPHA,
  BETA,
  REAL;

  /**
   * Parses a zone name in any case; a null or unknown name gives the fallback.
   */
  public static ServiceZone toServiceZone(@Nullable String zone, ServiceZone fallback) {
    if (zone != null) {
      for (ServiceZone value : values()) {
        if (value.name().equals(zone.trim().toUpperCase(Locale.US))) {
          return value;
        }
      }
    }
    return fallback;
  }
}
