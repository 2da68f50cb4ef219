/*
 * Fetches an app key's settings object through SettingsApi for the given API version and zone, and
 * parses it into a ConsoleConfig.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import org.json.JSONException;

/**
 * Asks the server for the settings that the console holds for an app key.
 */
public final class ConsoleApi {

  private ConsoleApi() {
  }

  @WorkerThread
  @NonNull
  public static ConsoleConfig requestSettings(@NonNull ApiVersion version,
                                              @NonNull ServiceZone zone,
                                              @NonNull String appKey)
      throws SettingsException, JSONException {
    // A missing or mistyped key in the answer surfaces as JSONException from the ConsoleConfig
    // constructor; a failed fetch comes from SettingsApi as SettingsException.
    return new ConsoleConfig(SettingsApi.fetch(version, zone, appKey).toJsonObject());
  }
}
