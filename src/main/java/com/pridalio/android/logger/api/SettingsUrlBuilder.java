/*
 * Builds logger-service URLs from a per-zone host and a path made of the lower-cased API version,
 * the app key and a resource name. The string then passes through ServerUrl.resolve, and the
 * result is parsed into a URL.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.ServerUrl;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * The logger service's URLs: one host per zone, then the setting of {@link ServerUrl}. An app
 * key's resources are its settings, its logs and its crashes.
 */
public final class SettingsUrlBuilder {

  private SettingsUrlBuilder() {
  }

  @NonNull
  public static URL build(@NonNull ApiVersion version, @NonNull ServiceZone zone,
                          @NonNull String appKey) throws MalformedURLException {
    return build(version, zone, appKey, "settings");
  }

  @NonNull
  public static URL build(@NonNull ApiVersion version, @NonNull ServiceZone zone,
                          @NonNull String appKey, @NonNull String resource)
      throws MalformedURLException {
    String host;
    // ALPHA and BETA get their own hosts; every other zone, and also a null zone, falls through to
    // the last host.
    if (zone == ServiceZone.ALPHA) {
      host = "https://alpha-api-logger.cloud.pridalio.com";
    } else if (zone == ServiceZone.BETA) {
      host = "https://beta-api-logger.cloud.pridalio.com";
    } else {
      host = "https://api-logger.cloud.pridalio.com";
    }
    // Locale.US keeps lower-casing independent of the device locale. For example, a constant named
    // V1 gives the path /logger/v1/appkeys/<appKey>/settings.
    String path = "/logger/" + version.name().toLowerCase(Locale.US) + "/appkeys/" + appKey + "/"
        + resource;
    return new URL(ServerUrl.resolve(null, host + path));
  }
}
