/*
 * Declares what HttpClient needs for one call; headers and body may be null, and both timeouts are
 * in milliseconds as HttpURLConnection takes them.
 */
package com.pridalio.android.http;

import androidx.annotation.Nullable;

import java.net.URL;
import java.util.Map;

public interface HttpRequest {
  URL getUrl();

  String getMethod();

  @Nullable
  Map<String, String> getHeaders();

  @Nullable
  String getBody();

  int getConnectTimeout();

  int getReadTimeout();
}
