/*
 * Describes a bodyless GET of a settings URL to the HttpRequest interface, asking for JSON and
 * allowing ten seconds each to connect and to read.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.http.HttpRequest;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * GET of an app key's logger settings.
 */
class SettingsRequest implements HttpRequest {

  /**
   * 10 * 1000 = 10000 ms, used for both the connect and the read timeout.
   */
  private static final int TIMEOUT_MS = 10 * 1000;

  private final URL url;

  SettingsRequest(@NonNull URL url) {
    this.url = url;
  }

  @Override
  public URL getUrl() {
    return url;
  }

  @Override
  public String getMethod() {
    return "GET";
  }

  @Override
  public Map<String, String> getHeaders() {
    // singletonMap is immutable, so callers cannot add headers to the returned map.
    return Collections.singletonMap("Accept", "application/json");
  }

  @Override
  public String getBody() {
    return null;
  }

  @Override
  public int getConnectTimeout() {
    return TIMEOUT_MS;
  }

  @Override
  public int getReadTimeout() {
    return TIMEOUT_MS;
  }

  @NonNull
  @Override
  public String toString() {
    return "GET " + url;
  }
}
