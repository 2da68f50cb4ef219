/*
 * Holds one flag from the launch response, parsed from its JSON body.
 */
package com.pridalio.android.launching;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core launch info: whether this launch is restricted to the optional fields a game allows.
 */
public class LaunchingInfo {

  private final boolean restricted;

  LaunchingInfo(boolean restricted) {
    this.restricted = restricted;
  }

  static LaunchingInfo from(String body) throws JSONException {
    // Expects a body such as {"launching":{"restricted":true}}. A missing object or a non-boolean
    // flag throws JSONException, which the fetcher turns into null.
    return new LaunchingInfo(new JSONObject(body).getJSONObject("launching")
        .getBoolean("restricted"));
  }

  public boolean isRestricted() {
    return restricted;
  }
}
