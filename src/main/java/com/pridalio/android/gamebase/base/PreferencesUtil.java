/*
 * Static wrapper over one private SharedPreferences file. initialize must run first, because it
 * opens the file and also passes the context to EncryptUtil. Strings and longs are stored directly
 * and maps as JSON text; the encrypted variants store EncryptUtil's output under the caller's key.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import org.json.JSONException;

import java.util.Map;

/**
 * The SDK's saved state, in one preferences file. The encrypted variants go through
 * {@link EncryptUtil}. Before {@link #initialize}, reads give the default and writes are dropped.
 */
public final class PreferencesUtil {
    private static final String NAME = "com.pridalio.android.gamebase";
    /**
     * Null until initialize runs. Every accessor checks it, so early calls neither crash nor save
     * anything.
     */
    private static SharedPreferences preferences;

    private PreferencesUtil() {
    }

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        EncryptUtil.setPackageName(context);
    }

    public static String getString(String key, @Nullable String defaultValue) {
        return (preferences == null) ? defaultValue : preferences.getString(key, defaultValue);
    }

    public static void putString(String key, @Nullable String value) {
        if (preferences != null) {
            // apply writes to disk in the background and reports no failure, but a read right
            // after it already sees the new value.
            preferences.edit().putString(key, value).apply();
        }
    }

    public static long getLong(String key, long defaultValue) {
        return (preferences == null) ? defaultValue : preferences.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    @Nullable
    public static Map<String, Object> getMap(String key) throws JSONException {
        // A missing key gives null rather than an empty map. Stored text that is not a JSON object
        // makes toMap throw JSONException.
        String json = getString(key, null);
        return (json == null) ? null : JsonUtil.toMap(json);
    }

    public static void putMap(String key, Map<String, Object> map) throws JSONException {
        putString(key, JsonUtil.toJSONObject(map).toString());
    }

    @Nullable
    public static String getEncryptedString(String key, @Nullable String defaultValue) {
        // Reads with a null default so that the caller's default is returned as is and never
        // passed to decrypt.
        String value = getString(key, null);
        return (value == null) ? defaultValue : EncryptUtil.decrypt(value);
    }

    public static void putEncryptedString(String key, String value) {
        putString(key, EncryptUtil.encrypt(value));
    }

    public static int getEncryptedInt(String key, int defaultValue) {
        String value = getEncryptedString(key, null);
        try {
            // A missing key or text that is not a decimal int gives the default. For example,
            // decrypted "12" gives 12, while "1.5" gives defaultValue.
            return (value == null) ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void putEncryptedInt(String key, int value) {
        putEncryptedString(key, String.valueOf(value));
    }
}
