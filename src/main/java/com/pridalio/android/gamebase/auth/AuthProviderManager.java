/*
 * Loads one AuthProvider per IdP named in launching data and routes login, logout, withdraw,
 * profile queries and activity results to it by name. initialize builds an
 * AuthProviderConfiguration for every IdP, but adds a provider only when creating and initializing
 * it succeeds. Later setters and launching updates write into every stored configuration, and
 * login passes that same object, so changes reach a provider at its next login. login checks
 * parameters, then the configuration, then the provider, then its init error, each with its own
 * error code, before calling the provider.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ParameterValidator;
import com.pridalio.android.gamebase.base.ReflectionUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.GamebaseProviderException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.settings.SettingsTree;
import com.pridalio.android.gamebase.launching.data.LaunchingForceRemoteSettings;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public final class AuthProviderManager implements LaunchingInfoListener {
    private static final String TAG = "AuthProviderManager";
    private static final String DOMAIN = "com.pridalio.android.gamebase.auth.AuthProviderManager";

    /**
     * Only IdPs whose provider was created and initialized, keyed by the IdP name exactly as it
     * appears in launching data; a plain HashMap with no locking.
     */
    private final Map<String, AuthProvider> providers = new HashMap<String, AuthProvider>();
    /**
     * One configuration per IdP in launching data, including IdPs whose module is missing; login
     * reports 3202 when a name is absent here and 3002 when it is here but not in providers.
     */
    private final Map<String, AuthProviderConfiguration> initSettings = new HashMap<String, AuthProviderConfiguration>();

    public void initialize(@NonNull Context context, @Nullable Map<String, Object> idpInfos, @Nullable Map<String, Object> extraConfigurations, boolean isSandbox) {
        // With no IdP info nothing is registered, so every later login fails with 3202.
        if (idpInfos == null) {
            Logger.d(TAG, "Launching data does not have IDP information.");
            return;
        }

        SettingsTree localizedStringContainer = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringContainer();

        for (String idpName : idpInfos.keySet()) {
            // Each value must be a map; any other type throws ClassCastException out of
            // initialize, since only provider creation is inside the try.
            @SuppressWarnings("unchecked")
            Map<String, Object> idpInfo = (Map<String, Object>) idpInfos.get(idpName);
            // A fresh map per IdP, so providers never share one mutable gamebaseInfo.
            Map<String, Object> gamebaseInfo = new HashMap<String, Object>();
            gamebaseInfo.put("appName", GamebaseSystemInfo.getInstance().getAppName());
            gamebaseInfo.put("deviceLanguageCode", GamebaseSystemInfo.getInstance().getDeviceLanguageCode());
            gamebaseInfo.put("displayLanguageCode", GamebaseSystemInfo.getInstance().getDisplayLanguageCode());
            gamebaseInfo.put("zoneType", GamebaseSystemInfo.getInstance().getZoneType());
            gamebaseInfo.put("isDebugMode", GamebaseSystemInfo.getInstance().isDebugMode());
            gamebaseInfo.put("guestAccessToken", AuthProviderManager.createGuestAccessToken());
            gamebaseInfo.put("isSandbox", isSandbox);

            AuthProviderConfiguration initSetting = new AuthProviderConfiguration(idpName, gamebaseInfo, idpInfo, extraConfigurations);
            initSetting.setLocalizedStringContainer(localizedStringContainer);
            // Stored before the provider is built, so the configuration exists even if creation
            // fails.
            initSettings.put(idpName, initSetting);

            try {
                AuthProvider authProvider = createProvider(idpName);
                Logger.v(TAG, "authProvider.initialize(" + idpName + ")");
                authProvider.initialize(context, initSetting);
                providers.put(idpName, authProvider);
            } catch (GamebaseProviderException e) {
                Logger.d(TAG, "[" + idpName + "]: Not found the idp adapter module.");
            } catch (AbstractMethodError e) {
                // Occurs when using incompatible modules
                e.printStackTrace();
                Logger.w(TAG, "[" + idpName + "]: AbstractMethodError : " + e.getMessage());
            }
        }
    }

    /**
     * @param languageCode deviceLanguageCode
     */
    public void setDeviceLanguageCode(String languageCode) {
        putSdkParam("deviceLanguageCode", languageCode);
    }

    /**
     * @param languageCode displayLanguageCode
     */
    public void setDisplayLanguageCode(String languageCode) {
        putSdkParam("displayLanguageCode", languageCode);
    }

    /**
     * @param flag displayLanguageCode
     */
    public void setDisplayLanguageFlag(boolean flag) {
        putSdkParam("displayLanguageFlag", flag);
    }

    /**
     * Writes into the "sdk" group of every configuration.
     */
    private void putSdkParam(String key, Object value) {
        putInitSetting("sdk", key, value);
    }

    /**
     * Only IdPs already in initSettings are updated; new names in the map are ignored, and a name
     * missing from the map stores null. Exceptions, such as a null map, are caught and logged for
     * each IdP.
     */
    public void updateLaunchingIdpInfo(Map<String, Object> idpInfoMap) {
        for (String idpName : initSettings.keySet()) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> idpInfo = (Map<String, Object>) idpInfoMap.get(idpName);
                initSettings.get(idpName).put("launching.app.idP", idpInfo);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
        }
    }

    public void setRemoteSettings(Map<String, Object> remoteSettingsMap) {
        setProviderParam("launching.tcgbClient.remoteSettings", remoteSettingsMap);
    }

    public void setIdpExtraParams(Map<String, Object> idpExtraParamsMap) {
        setProviderParam("runtime.idP.extraParams", idpExtraParamsMap);
    }

    /**
     * The group must already hold a map in every configuration; the lookup is not checked, so a
     * missing group makes setting.put throw.
     */
    private void putInitSetting(String groupingKey, String key, Object value) {
        for (String idpName : initSettings.keySet()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> setting = (Map<String, Object>) initSettings.get(idpName).getSettings().get(groupingKey);
            setting.put(key, value);
        }
    }

    /**
     * Stores the value under the same key in every configuration, replacing the earlier one.
     */
    private void setProviderParam(String key, Object value) {
        for (String idpName : initSettings.keySet()) {
            initSettings.get(idpName).put(key, value);
        }
    }

    /**
     * "GAMEBASE" followed by the guest UUID; for example, a UUID of "abc" gives "GAMEBASEabc".
     */
    public static String createGuestAccessToken() {
        return "GAMEBASE" + GamebaseSystemInfo.getInstance().getGuestUUID();
    }

    public void login(final Activity activity, final String providerName, @Nullable Map<String, Object> additionalParams, @Nullable final GamebaseDataCallback<AuthCredential> callback) {
        Logger.d(TAG, "login()");

        // Parameter errors use code 3006 and carry the validator's error.
        GamebaseException error = ParameterValidator.validate(activity, "activity");
        if (error != null) {
            Logger.d(TAG, "[" + providerName + "] required parameter invalid", error);

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3006, providerName, error));
            }

            return;
        }

        error = ParameterValidator.validate(providerName, "providerName");
        if (error != null) {
            Logger.d(TAG, "[" + providerName + "] required parameter invalid", error);

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3006, providerName, error));
            }

            return;
        }

        final AuthProvider provider = getProvider(providerName);
        final AuthProviderConfiguration initSetting = getInitSettings(providerName);

        if (initSetting == null) {
            Logger.d(TAG, "Invalid provider initSettings");

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202, providerName));
            }

            return;
        }

        Logger.d(TAG, "All AuthProviders : " + providers);
        if (provider == null) {
            Logger.d(TAG, "Not supported provider.");
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3002, providerName));
            }

            return;
        }

        // An IdP whose initialize recorded an error stays in providers but is rejected here with
        // 3006 and that error.
        GamebaseException providerError = provider.getInitError();
        if (!GamebaseError.isSuccess(providerError)) {
            Logger.d(TAG, "[" + providerName + "] initialize failed", providerError);

            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3006, providerName, providerError));
            }

            return;
        }

        SettingsTree localizedStringContainer = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringContainer();
        // Localized strings are refreshed on each login, so a language change after initialize is
        // seen. This call's additional params are set on the shared configuration before the
        // provider reads it.
        initSetting.put("EXTRA_KEY_LOCALIZED_STRING_CONTAINER", localizedStringContainer);
        initSetting.setAdditionalParams(additionalParams);

        // Each outcome gives one callback call: success passes only the credential and drops the
        // profile, and cancel becomes AUTH_USER_CANCELED.
        provider.login(activity, initSetting, new AuthProvider.LoginCallback() {
            @Override
            public void onSuccess(AuthCredential token, AuthProviderProfile profile) {
                Logger.d(TAG, "Login successful");
                if (callback != null) {
                    callback.onCallback(token, null);
                }
            }

            @Override
            public void onCancel() {
                Logger.d(TAG, "Login Cancel");
                if (callback != null) {
                    callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_USER_CANCELED));
                }
            }

            @Override
            public void onError(GamebaseException error) {
                Logger.d(TAG, "Login Error");
                if (callback != null) {
                    callback.onCallback(null, error);
                }
            }
        });
    }

    /**
     * Logs out every loaded provider; the results are only logged, and the caller gets no
     * callback.
     */
    public void logout(@NonNull Activity activity) {
        Logger.d(TAG, "logout()");

        for (final String providerName : providers.keySet()) {
            logoutProvider(activity, providerName);
        }
    }

    public void logoutProvider(@NonNull Activity activity, String providerName) {
        Logger.d(TAG, "logout(" + providerName + ")");

        AuthProvider authProvider = providers.get(providerName);

        if (authProvider != null) {
            authProvider.logout(activity, new AuthProvider.LogoutCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "Logout Success(" + providerName + ")");
                }

                @Override
                public void onCancel() {
                    Logger.d(TAG, "Logout Failed by cancel(" + providerName + ")");
                }

                @Override
                public void onError(GamebaseException error) {
                    Logger.d(TAG, "Logout Error(" + providerName + ", " + error.toString() + ")");
                }
            });
        }
    }

    /**
     * Withdraws from every loaded provider; as with logout, the results are only logged.
     */
    public void withdraw(@NonNull Activity activity) {
        Logger.d(TAG, "withdraw()");

        for (final String providerName : providers.keySet()) {
            withdrawProvider(activity, providerName);
        }
    }

    public void withdrawProvider(@NonNull Activity activity, String providerName) {
        Logger.d(TAG, "withdraw()");

        AuthProvider authProvider = providers.get(providerName);

        if (authProvider != null) {
            authProvider.withdraw(activity, new AuthProvider.WithdrawCallback() {
                @Override
                public void onSuccess() {
                    Logger.d(TAG, "Withdraw Success(" + providerName + ")");
                }

                @Override
                public void onCancel() {
                    Logger.d(TAG, "Withdraw Failed by cancel(" + providerName + ")");
                }

                @Override
                public void onError(GamebaseException error) {
                    Logger.d(TAG, "Withdraw Error(" + providerName + ", " + error.toString() + ")");
                }
            });
        }
    }

    /**
     * @param providerName Need to be existed provider.
     * @return IdP access token from requested IdP provider.
     */
    public String getAccessToken(@NonNull String providerName) {
        // An unknown IdP, or one whose module failed to load, yields null rather than an error.
        Validate.checkNotNull(providerName, "providerName");

        AuthProvider provider = getProvider(providerName);

        if (provider == null) {
            return null;
        }

        return provider.getAccessToken();
    }

    /**
     * @param providerName Need to be existed provider.
     * @return Authorized IdP user ID.
     */
    public String getUserId(@NonNull String providerName) {
        Validate.checkNotNull(providerName, "providerName");

        AuthProvider provider = getProvider(providerName);

        if (provider == null) {
            return null;
        }

        return provider.getUserId();
    }

    /**
     * @param providerName Need to be existed provider.
     * @return IdP profile from requested IdP provider.
     */
    public AuthProviderProfile getProfile(@NonNull String providerName) {
        Validate.checkNotNull(providerName, "providerName");

        AuthProvider provider = getProvider(providerName);

        if (provider == null) {
            return null;
        }

        return provider.getProfile();
    }

    /**
     * @param providerName Need to be existed provider.
     * @return requested Authentication Provider.
     */
    private AuthProvider getProvider(String providerName) {
        Validate.checkNotNull(providerName, "providerName");
        return providers.get(providerName);
    }

    /**
     * @param providerName Need to be existed provider.
     * @return init settings of the requested IdP provider.
     */
    public AuthProviderConfiguration getInitSettings(String providerName) {
        Validate.checkNotNull(providerName, "providerName");
        return initSettings.get(providerName);
    }

    /**
     * "guest" in any case gives the built-in GuestAuthProvider. Any other name is lowercased into
     * a factory path, for example "Google" gives
     * com.pridalio.android.gamebase.auth.google.AuthProviderFactory, whose create() is invoked
     * with no target, so it must be static. Any failure, such as a missing class or method or a
     * result that is not an AuthProvider, becomes GamebaseProviderException.
     */
    @NonNull
    private AuthProvider createProvider(String providerName) throws GamebaseProviderException {
        try {
            if ("guest".equalsIgnoreCase(providerName)) {
                return new GuestAuthProvider();
            }

            String factoryPath = "com.pridalio.android.gamebase.auth." + providerName.toLowerCase() + ".AuthProviderFactory";
            Method createMethod = ReflectionUtil.loadClass(factoryPath).getMethod("create");
            if (createMethod != null) {
                return (AuthProvider) createMethod.invoke(null);
            }
        } catch (Exception e) {
            throw new GamebaseProviderException("Not supported provider(" + providerName + ")", e);
        }

        throw new GamebaseProviderException("Not supported provider(" + providerName + ")");
    }

    /**
     * Every result goes to every loaded provider, so each one must ignore request codes that are
     * not its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (final String providerName : providers.keySet()) {
            AuthProvider authProvider = providers.get(providerName);
            if (authProvider != null) {
                authProvider.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Updates IdP info first, then force remote settings; a JSON failure is only logged and leaves
     * the earlier remote settings in place.
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        updateLaunchingIdpInfo(launchingInfo.getIdpInfo());

        LaunchingForceRemoteSettings launchingForceRemoteSettings = launchingInfo.getTcgbClient().getForceRemoteSettings();
        try {
            Map<String, Object> launchingForceRemoteSettingsMap = JsonUtil.toMap(launchingForceRemoteSettings.toJsonString());
            setRemoteSettings(launchingForceRemoteSettingsMap);
        } catch (JSONException e) {
            Logger.e(TAG, "LaunchingInfo doesn't have foreRemoteSettings field.");
        }
    }
}
