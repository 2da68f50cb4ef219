/*
 * Wraps the parsed settings object; toJsonObject() hands back that same JSONObject instance, not a
 * copy.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * The settings object that the server answered.
 */
public class SettingsResult {

  private final JSONObject json;

  SettingsResult(@NonNull JSONObject json) {
    this.json = json;
  }

  @NonNull
  JSONObject toJsonObject() {
    return json;
  }
}
