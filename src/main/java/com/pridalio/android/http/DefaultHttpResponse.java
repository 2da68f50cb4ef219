/*
 * Plain holder for the status code, status message and body text that HttpClient read from one
 * connection.
 */
package com.pridalio.android.http;

import androidx.annotation.NonNull;

/**
 * A response as HttpClient read it. A response class given to HttpClient has this constructor
 * shape: (code, message, body).
 */
public class DefaultHttpResponse implements HttpResponse {

  private final int code;
  private final String message;
  private final String body;

  public DefaultHttpResponse(int code, String message, String body) {
    this.code = code;
    this.message = message;
    this.body = body;
  }

  @Override
  public boolean isSuccessful() {
    // Success means a 2xx code: 200 and 204 pass, 199 and 304 do not.
    return code >= 200 && code < 300;
  }

  @Override
  public int getCode() {
    return code;
  }

  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public String getBody() {
    return body;
  }

  @NonNull
  @Override
  public String toString() {
    // Includes the whole body, so a large response gives long text.
    return "HttpResponse{code=" + code + ", message=" + message + ", body=" + body + "}";
  }
}
