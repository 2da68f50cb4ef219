/*
 * HTTP response whose body getSettings() parses as a JSON object; a body that is not one throws
 * JSONException instead of giving an empty result.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.http.DefaultHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings server's answer; its body is the settings object.
 */
class SettingsResponse extends DefaultHttpResponse {

  SettingsResponse(int code, String message, String body) {
    super(code, message, body);
  }

  @NonNull
  SettingsResult getSettings() throws JSONException {
    return new SettingsResult(new JSONObject(getBody()));
  }
}
