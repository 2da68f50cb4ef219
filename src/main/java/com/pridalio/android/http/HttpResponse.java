/*
 * Declares the status, message and body text HttpClient returns for one call.
 */
package com.pridalio.android.http;

public interface HttpResponse {
  boolean isSuccessful();

  int getCode();

  String getMessage();

  String getBody();
}
