/*
 * Holds one HTTP call's URL, method, headers and body, assembled through Builder and read by
 * HttpClient. Builder parses the URL when it is set but holds a parse failure until build, so the
 * setters chain without catching. build throws that failure, or throws when no URL was set at all.
 * Both timeouts are fixed.
 */
package com.pridalio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpRequest implements HttpRequest {

  /**
   * 10 * 1000 ms is 10 seconds, used for both the connect and the read timeout, and no setter
   * changes it.
   */
  private static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

  private final URL url;
  private final String method;
  private final Map<String, String> headers;
  private final String body;

  private DefaultHttpRequest(Builder builder) {
    this.url = builder.url;
    this.method = builder.method;
    this.headers = builder.headers;
    this.body = builder.body;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public URL getUrl() {
    return url;
  }

  @Override
  public String getMethod() {
    return method;
  }

  @Nullable
  @Override
  public Map<String, String> getHeaders() {
    // Never null here, since the builder always creates the map, though the interface allows null.
    return headers;
  }

  @Nullable
  @Override
  public String getBody() {
    return body;
  }

  @Override
  public int getConnectTimeout() {
    return DEFAULT_TIMEOUT_MS;
  }

  @Override
  public int getReadTimeout() {
    return DEFAULT_TIMEOUT_MS;
  }

  @NonNull
  @Override
  public String toString() {
    // Method, a space, then the URL, so a request built with no setMethod call starts with "GET ".
    return method + " " + url;
  }

  public static class Builder {
    private URL url;
    /**
     * GET unless setMethod replaces it; the string is not checked here, so an invalid method fails
     * only when HttpClient passes it to setRequestMethod, which throws ProtocolException.
     */
    private String method = "GET";
    private final Map<String, String> headers = new HashMap<>();
    private String body;
    private MalformedURLException urlError;

    public Builder setUrl(String url) {
      try {
        this.url = new URL(url);
      } catch (MalformedURLException e) {
        urlError = e;
      }
      return this;
    }

    public Builder setMethod(String method) {
      this.method = method;
      return this;
    }

    public Builder addHeader(String name, String value) {
      // A repeated name replaces the earlier value, as HashMap keys do, so the last call for a
      // name wins.
      headers.put(name, value);
      return this;
    }

    public Builder setBody(String body) {
      this.body = body;
      return this;
    }

    /**
     * @throws MalformedURLException when the URL given was not a URL.
     */
    public DefaultHttpRequest build() throws MalformedURLException {
      if (urlError != null) {
        throw urlError;
      }
      if (url == null) {
        throw new MalformedURLException("No URL was set.");
      }
      return new DefaultHttpRequest(this);
    }
  }
}
