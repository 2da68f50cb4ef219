/*
 * Builds a core server URL from the zone's host plus the given path, then lets ServerUrl swap in
 * the configured scheme and authority.
 */
package com.pridalio.android;

import android.content.Context;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The core servers' URLs: one host per zone, then the setting of {@link ServerUrl}.
 */
public final class CoreUrls {

  private CoreUrls() {
  }

  @NonNull
  public static URL build(@NonNull Context context, @NonNull ServiceZone zone,
                          @NonNull String path) throws MalformedURLException {
    String host;
    if (zone == ServiceZone.ALPHA) {
      host = "https://alpha-api-core.cloud.pridalio.com";
    } else if (zone == ServiceZone.BETA) {
      host = "https://beta-api-core.cloud.pridalio.com";
    } else {
      // Every zone but ALPHA and BETA, REAL included, uses this host.
      host = "https://api-core.cloud.pridalio.com";
    }
    // The path is appended to the host as is, so it needs its own leading slash.
    return new URL(ServerUrl.resolve(context, host + path));
  }
}
