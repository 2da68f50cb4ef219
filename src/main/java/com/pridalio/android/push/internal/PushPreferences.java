/*
 * Persists push SDK settings in SecurePreferences stores: the token and consent agreement are kept
 * per push type, and the app key, user ID, service zone, country, language and device ID are kept
 * in one shared store. A lazily created singleton opens the shared store and caches one store per
 * push type as types are first used. On construction it copies token, country, language and
 * agreement for FCM and TENCENT out of an older plain SharedPreferences layout, but only for a
 * type that has no token yet. The agreement is saved as a JSON string of three booleans and
 * rebuilt into a ToastPushAgreement on read.
 */
package com.pridalio.android.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.util.SecurePreferences;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores push settings in SecurePreferences. Token and agreement are kept per push type in a file
 * named "com.pridalio.PushCore.Preferences.<pushType>", for example
 * "com.pridalio.PushCore.Preferences.FCM". App key, user ID, service zone, country, language and
 * device ID share the default file.
 */
public final class PushPreferences {

    private static final String TAG = PushPreferences.class.getSimpleName();

    private static final String PREFERENCES_NAME = "com.pridalio.PushCore.Preferences";

    private static final String DOT = ".";

    private static final String KEY_TOKEN = "token";

    private static final String KEY_USER_ID = "user-id";

    private static final String KEY_APP_KEY = "app-key";

    private static final String KEY_SERVICE_ZONE = "service-zone";

    private static final String KEY_AGREEMENT = "agreement";

    private static final String KEY_COUNTRY = "country";

    private static final String KEY_LANGUAGE = "language";

    private static final String KEY_DEVICE_ID = "did";

    private static final String KEY_ALLOW_NOTIFICATIONS = "allow-notifications";

    private static final String KEY_ALLOW_ADVERTISEMENTS = "allow-advertisements";

    private static final String KEY_ALLOW_NIGHT_ADVERTISEMENTS = "allow-night-advertisements";

    /**
     * Set once by getPreferences, so the Context passed in the first call is the one both
     * SecurePreferences instances are built from.
     */
    private static PushPreferences instance;

    /**
     * Synchronized so that concurrent first calls build one instance; after that the context
     * argument is ignored.
     */
    @NonNull
    public static synchronized PushPreferences getPreferences(@NonNull final Context context) {
        if (instance == null) {
            instance = new PushPreferences(context);
        }
        return instance;
    }

    private SecurePreferences preferences;

    /**
     * Lazily filled cache keyed by push type, so each type opens its store once.
     */
    private Map<String, SecurePreferences> preferencesByPushType;

    private PushPreferences(@NonNull final Context context) {

        // Must exist before the migration below, because migration writes country and language
        // through putCountry and putLanguage.
        preferences = new SecurePreferences(context, getDefaultPreferencesName());

        // Must be created before migration, since migrateLegacyPreferences starts with getToken,
        // which reads this map.
        preferencesByPushType = new HashMap<>();

        // FCM runs first; both passes write country and language to the shared store, so values
        // found for TENCENT replace those copied for FCM.
        migrateLegacyPreferences(context, "FCM");
        migrateLegacyPreferences(context, "TENCENT");
    }

    private String getPreferencesName(@NonNull final String pushType) {
        return PREFERENCES_NAME + DOT + pushType;
    }

    private SecurePreferences getSecurePreferences(@NonNull final Context context,
                                                   @NonNull final String pushType) {

        // The first call for a type creates and caches its store; later calls return that same
        // instance.
        if (!preferencesByPushType.containsKey(pushType)) {
            preferencesByPushType.put(pushType, new SecurePreferences(context, getPreferencesName(pushType)));
        }

        return preferencesByPushType.get(pushType);
    }

    @Nullable
    public String getToken(@NonNull final Context context, @NonNull final String pushType) {
        SecurePreferences preferences = getSecurePreferences(context, pushType);
        return preferences.getString(KEY_TOKEN, null);
    }

    public void putToken(@NonNull final Context context,
                         @NonNull final String pushType,
                         @NonNull final String token) {

        SecurePreferences preferences = getSecurePreferences(context, pushType);
        preferences.putString(KEY_TOKEN, token);
    }

    public void removeToken(@NonNull final Context context, @NonNull final String pushType) {
        SecurePreferences preferences = getSecurePreferences(context, pushType);
        preferences.remove(KEY_TOKEN);
    }

    @Nullable
    public String getAppKey() {
        return preferences.getString(KEY_APP_KEY, null);
    }

    public void putAppKey(@NonNull final String appKey) {
        preferences.putString(KEY_APP_KEY, appKey);
    }

    @Nullable
    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void putUserId(@NonNull final String userId) {
        preferences.putString(KEY_USER_ID, userId);
    }

    @Nullable
    public ServiceZone getServiceZone() {
        String serviceZoneStr = preferences.getString(KEY_SERVICE_ZONE, null);

        // A missing or empty stored value yields null.
        if (TextUtils.isEmpty(serviceZoneStr)) {
            return null;
        }

        return ServiceZone.toServiceZone(serviceZoneStr, ServiceZone.REAL);
    }

    public void putServiceZone(@NonNull final ServiceZone serviceZone) {
        // Stored by enum name so that getServiceZone can turn it back into a ServiceZone.
        preferences.putString(KEY_SERVICE_ZONE, serviceZone.name());
    }

    @Nullable
    public ToastPushAgreement getAgreement(@NonNull final Context context,
                                           @NonNull final String pushType) {

        SecurePreferences preferences = getSecurePreferences(context, pushType);
        String content = preferences.getString(KEY_AGREEMENT, null);

        // No agreement has been saved for this type yet.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(content);

            // getBoolean throws JSONException when a key is absent or not a boolean; the catch
            // below logs it and the method returns null.
            boolean allowNotification = jsonObject.getBoolean(KEY_ALLOW_NOTIFICATIONS);
            boolean allowAdvertisements = jsonObject.getBoolean(KEY_ALLOW_ADVERTISEMENTS);
            boolean allowNightAdvertisements = jsonObject.getBoolean(KEY_ALLOW_NIGHT_ADVERTISEMENTS);

            return ToastPushAgreement.newBuilder(allowNotification)
                                     .setAllowAdvertisements(allowAdvertisements)
                                     .setAllowNightAdvertisements(allowNightAdvertisements)
                                     .build();
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to get agreements from preferences", e);
        }

        // Reached only when the stored JSON could not be parsed into all three flags.
        return null;
    }

    public void putAgreement(@NonNull final Context context,
                             @NonNull final String pushType,
                             @NonNull final ToastPushAgreement agreement) {

        boolean allowNotification = agreement.allowNotifications();
        boolean allowAdvertisements = agreement.allowAdvertisements();
        boolean allowNightAdvertisements = agreement.allowNightAdvertisements();

        JSONObject jsonObject;

        try {
            // Produces, for example,
            // {"allow-notifications":true,"allow-advertisements":false,"allow-night-advertisements":false},
            // which getAgreement reads back with the same keys.
            jsonObject = new JSONObject().put(KEY_ALLOW_NOTIFICATIONS, allowNotification)
                                         .put(KEY_ALLOW_ADVERTISEMENTS, allowAdvertisements)
                                         .put(KEY_ALLOW_NIGHT_ADVERTISEMENTS, allowNightAdvertisements);
        } catch (JSONException e) {
            PushLog.e(TAG, "fail to put agreements to preferences", e);
            // Nothing is written on failure, so any previously stored agreement stays in place.
            return;
        }

        SecurePreferences preferences = getSecurePreferences(context, pushType);
        preferences.putString(KEY_AGREEMENT, jsonObject.toString());
    }

    @Nullable
    public String getCountry() {
        return preferences.getString(KEY_COUNTRY, null);
    }

    public void putCountry(@NonNull final String country) {
        preferences.putString(KEY_COUNTRY, country);
    }

    @Nullable
    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, null);
    }

    public void putLanguage(@NonNull final String language) {
        preferences.putString(KEY_LANGUAGE, language);
    }

    @Nullable
    public String getDeviceId() {
        return preferences.getString(KEY_DEVICE_ID, null);
    }

    public void putDeviceId(@NonNull final String deviceId) {
        preferences.putString(KEY_DEVICE_ID, deviceId);
    }

    private void migrateLegacyPreferences(@NonNull final Context context,
                                          @NonNull final String pushType) {
        // These locals shadow the class constants inside this method, so the legacy names are used
        // for reads here, while putToken, putCountry and the other setters still write under the
        // current keys.
        final String PREFERENCES_NAME = "toast.pushsdk";
        final String KEY_APP_KEY = "appKey";
        final String KEY_USER_ID = "uid";
        final String KEY_TOKEN = "token";
        final String KEY_COUNTRY = "country";
        final String KEY_LANGUAGE = "language";
        final String KEY_IS_NOTIFICATION_AGREEMENT = "isNotificationAgreement";
        final String KEY_IS_AD_AGREEMENT = "isAdAgreement";
        final String KEY_IS_NIGHT_AD_AGREEMENT = "isNightAdAgreement";

        // A stored token marks the type as already migrated or freshly registered, so the legacy
        // data is never copied over it.
        String token = getToken(context, pushType);

        if (!TextUtil.isEmpty(token)) {
            return;
        }

        SharedPreferences legacyPreferences;

        // This legacy index file only supplies the appKey and uid needed to name the per-user
        // legacy file.
        legacyPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        String appKey = legacyPreferences.getString(KEY_APP_KEY, null);
        String userId = legacyPreferences.getString(KEY_USER_ID, null);

        // Both parts are needed to build the per-user file name, so a missing value means there is
        // nothing to migrate.
        if (TextUtil.isEmpty(appKey) || TextUtil.isEmpty(userId)) {
            return;
        }

        // With appKey "abc" and userId "u1", FCM reads "toast.pushsdk.abc.u1@GCM" and TENCENT
        // reads "toast.pushsdk.abc.u1@TENCENT".
        String legacyPreferencesName = PREFERENCES_NAME + DOT + appKey + DOT + userId + "@" + ("FCM".equals(pushType)
                ? "GCM" : pushType);

        legacyPreferences = context.getSharedPreferences(legacyPreferencesName, Context.MODE_PRIVATE);

        // Check token
        token = legacyPreferences.getString(KEY_TOKEN, null);

        // Without a legacy token nothing is copied and the legacy file is left as it is.
        if (TextUtil.isEmpty(token)) {
            return;
        }

        // The token is written first because its presence is the check at the top that stops this
        // migration from running again for this type.
        putToken(context, pushType, token);

        String country = legacyPreferences.getString(KEY_COUNTRY, null);

        // Only values that are present are copied, so an absent legacy entry leaves the shared
        // store's current value untouched.
        if (country != null) {
            putCountry(country);
        }

        String language = legacyPreferences.getString(KEY_LANGUAGE, null);

        if (language != null) {
            putLanguage(language);
        }

        // Flags missing from the legacy file are treated as not agreed.
        boolean isNotificationAgreement = legacyPreferences.getBoolean(KEY_IS_NOTIFICATION_AGREEMENT, false);
        boolean isAdAgreement = legacyPreferences.getBoolean(KEY_IS_AD_AGREEMENT, false);
        boolean isNightAdAgreement = legacyPreferences.getBoolean(KEY_IS_NIGHT_AD_AGREEMENT, false);

        ToastPushAgreement agreement = ToastPushAgreement.newBuilder(isNotificationAgreement)
                                                         .setAllowAdvertisements(isAdAgreement)
                                                         .setAllowNightAdvertisements(isNightAdAgreement)
                                                         .build();

        putAgreement(context, pushType, agreement);

        // Only the per-user file for this push type is cleared; the index file keeps appKey and
        // uid, so the pass for the next push type can still build its file name.
        legacyPreferences.edit().clear().apply();
    }

    /**
     * The shared store uses the base name with no push-type suffix.
     */
    private String getDefaultPreferencesName() {
        return PREFERENCES_NAME;
    }
}
