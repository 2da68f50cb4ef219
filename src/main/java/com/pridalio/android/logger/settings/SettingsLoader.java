/*
 * Saves a BaseSettings as one JSON string in a private SharedPreferences file, keyed by the app
 * key, and rebuilds it as a ConsoleSettings on load. The twelve key names in saveConsoleSettings
 * and loadSettings must stay identical, because a key written under one name and read under
 * another makes every later load fail. Each app key has its own entry, so saving for one key
 * leaves the others alone.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogLevel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last console settings of each app key on the device, for the starts on which the
 * console cannot be reached.
 */
final class SettingsLoader {

  private static final String PREFERENCES_NAME = "com.pridalio.logger.Settings";

  private SettingsLoader() {
  }

  /**
   * Saves the console settings as the app key's settings.
   */
  static void saveConsoleSettings(@NonNull Context context, @NonNull String appKey,
                                  @NonNull BaseSettings settings) throws JSONException {
    // logLevel is stored by its enum name, which loadSettings turns back with LogLevel.valueOf.
    JSONObject json = new JSONObject()
        .put("logEnabled", settings.logEnabled)
        .put("logLevel", settings.logLevel.name())
        .put("logFileEnabled", settings.logFileEnabled)
        .put("logFileMaxSize", settings.logFileMaxSize)
        .put("sendEnabled", settings.sendEnabled)
        .put("sendDelay", settings.sendDelay)
        .put("sendIntervalMillis", settings.sendIntervalMillis)
        .put("sendRetryCount", settings.sendRetryCount)
        .put("bufferSize", settings.bufferSize)
        .put("bufferFlushCount", settings.bufferFlushCount)
        .put("bufferTimeout", settings.bufferTimeout)
        .put("maxRetainDays", settings.maxRetainDays);
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // load right after a save sees the new values without waiting for the write.
    preferences(context).edit().putString(appKey, json.toString()).apply();
  }

  /**
   * @return the app key's saved settings, or null when none were saved.
   */
  @Nullable
  static LoggerSettings loadSettings(@NonNull Context context, @NonNull String appKey)
      throws JSONException {
    String saved = preferences(context).getString(appKey, null);
    if (saved == null) {
      return null;
    }
    // A saved string that lacks any key throws JSONException from the get calls; nothing falls
    // back to defaults here.
    JSONObject json = new JSONObject(saved);
    // The fields are set directly, so the ConsoleSettings comes back filled without update() ever
    // running.
    ConsoleSettings settings = new ConsoleSettings();
    settings.logEnabled = json.getBoolean("logEnabled");
    settings.logLevel = LogLevel.valueOf(json.getString("logLevel"));
    settings.logFileEnabled = json.getBoolean("logFileEnabled");
    settings.logFileMaxSize = json.getLong("logFileMaxSize");
    settings.sendEnabled = json.getBoolean("sendEnabled");
    settings.sendDelay = json.getLong("sendDelay");
    settings.sendIntervalMillis = json.getLong("sendIntervalMillis");
    settings.sendRetryCount = json.getInt("sendRetryCount");
    settings.bufferSize = json.getInt("bufferSize");
    settings.bufferFlushCount = json.getInt("bufferFlushCount");
    settings.bufferTimeout = json.getLong("bufferTimeout");
    settings.maxRetainDays = json.getInt("maxRetainDays");
    return settings;
  }

  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }
}
