/*
 * Holds app, device and SDK details in one lazily created singleton, filled through
 * package-private setters and read through public getters. Several getters compute a value on
 * first use and cache it in a field: the zone type is normalised in place, and the device key,
 * guest UUID and country code are resolved once per process, with the first two also saved to
 * preferences. Store code changes are checked and then sent to registered SystemInfoListener
 * objects as either a change event or a wrong-code event. Getters that read the context, along
 * with getDisplayLanguageCode and getDeviceLanguageCode, rely on initialize having run first.
 */
package com.pridalio.android.gamebase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServerUrl;
import com.pridalio.android.gamebase.base.ApplicationUtil;
import com.pridalio.android.gamebase.base.DeviceUtil;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ReleaseStage;
import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoStoreCodeChangedResult;
import com.pridalio.android.gamebase.internal.listeners.GamebaseSystemInfoWrongChangedStoreCode;
import com.pridalio.android.gamebase.internal.listeners.SystemInfoListener;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 시스템 정보, 단말 정보를 관리하는 Class
 */
public final class GamebaseSystemInfo {
    private static final String TAG = "GamebaseSystemInfo";

    // shared singleton instance
    private static class SystemInfoHolder {
        private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();
    }

    private GamebaseConfiguration configuration;
    private GamebaseLanguage gamebaseLanguage;

    private Context applicationContext;

    /**
     * DebugModeManager.setEnabled writes this field through setDebugMode; it stays false until
     * then.
     */
    private boolean debugMode = false;
    private String appId;
    private String appVersion;
    /**
     * Raw value from setZoneType; getZoneType rewrites it in place, so reads should go through
     * that getter.
     */
    private String zoneType;
    private String gameEngine;
    private String serverApiVersion;
    private String storeCode;
    private String deviceKey;
    private String guestUuid;
    private String countryCode;
    /**
     * Copy-on-write set: notifySystemInfoListeners iterates over a snapshot, so a listener may add
     * or remove listeners inside its callback, and adding the same listener twice keeps a single
     * entry.
     */
    private CopyOnWriteArraySet<SystemInfoListener> systemInfoListeners =
            new CopyOnWriteArraySet<>();

    private GamebaseSystemInfo() {

    }

    /**
     * 싱글톤 객체를 반환한다.
     *
     * @return 싱글톤 객체
     */
    public static GamebaseSystemInfo getInstance() {
        return SystemInfoHolder.INSTANCE;
    }

    public void initialize(Context context, GamebaseLanguage gamebaseLanguage) {
        applicationContext = context;
        this.gamebaseLanguage = gamebaseLanguage;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * 앱 ID를 반환한다.
     *
     * @return 앱 ID
     */
    @NonNull
    public String getAppId() {
        // Precondition: setAppId must have stored a value; the null check runs on every call.
        Validate.checkNotNull(appId, "mAppId");
        return appId;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 앱 버전을 반환한다.
     *
     * @return 앱 버전
     */
    @NonNull
    public String getAppVersion() {
        Validate.checkNotNull(appVersion, "mAppVersion");
        return appVersion;
    }

    void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * 앱 이름을 반환한다.
     *
     * @return 앱 이름
     */
    public String getAppName() {
        return ApplicationUtil.getAppName(applicationContext);
    }

    /**
     * 디버그 모드 여부를 반환한다.
     *
     * @return 디버그 모드 여부
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getServerUrl() {
        String url;

        // getZoneType normalises first, so only 'alpha' and 'beta' pick their own endpoint. A zone
        // that was 'real', null, empty or unrecognised falls to the default branch, and
        // ServerUrl.resolve then gets the chosen address along with the application context.
        switch (getZoneType()) {
            case "alpha":
                url = "wss://alpha-gamebase-lh.cloud.pridalio.com:11443/lh";
                break;
            case "beta":
                url = "wss://beta-gamebase-lh.cloud.pridalio.com:11443/lh";
                break;
            default:
                url = "wss://gamebase-lh.cloud.pridalio.com:11443/lh";
        }

        return ServerUrl.resolve(applicationContext, url);
    }

    /**
     * ZoneType을 반환한다.
     *
     * @return ZoneType
     */
    @NonNull
    public String getZoneType() {
        // If the zone type is not set, initializes the zone type to the real mode.
        if (zoneType == null || zoneType.isEmpty()) {
            // Example: null or '' becomes 'real' here and stays 'real' after the next check, so
            // the field is rewritten permanently.
            zoneType = "real";
        }

        // If the zone type is abnormal, initializes the zone type to the real mode.
        if (!ReleaseStage.isAlpha(zoneType) && !ReleaseStage.isBeta(zoneType)) {
            zoneType = "real";
        }

        return zoneType;
    }

    void setZoneType(String zoneType) {
        this.zoneType = zoneType;
    }

    /**
     * 게임엔진을 반환한다.
     *
     * @return 게임엔진
     */
    @Nullable
    public String getGameEngine() {
        return gameEngine;
    }

    void setGameEngine(String gameEngine) {
        this.gameEngine = gameEngine;
    }

    void setServerApiVersion(String apiVersion) {
        serverApiVersion = apiVersion;
    }

    @Nullable
    public String getServerApiVersion() {
        return serverApiVersion;
    }

    /**
     * 마켓 code를 반환한다.
     *
     * @return 마켓 code
     */
    @Nullable
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * 마켓 code를 설정한다.
     *
     * @param storeCodeToCompare 설정하고자 하는 마켓 code
     */
    protected void setStoreCode(String storeCodeToCompare) {
        String previousStoreCode = this.storeCode;
        // Case-insensitive no-op: with 'GG' stored, passing 'gg' returns here without storing or
        // notifying. A null argument never matches, and when nothing is stored yet this check is
        // skipped.
        if (previousStoreCode != null && previousStoreCode.equalsIgnoreCase(storeCodeToCompare)) {
            return;
        }

        // A code is accepted only if it is non-empty and either the environment is not yet
        // initialised or hasIapId finds an IAP id for it. Before initialisation, any non-empty
        // code is stored without the lookup.
        if (storeCodeToCompare != null
                && !storeCodeToCompare.equalsIgnoreCase("")
                && (!GamebaseEnvironment.getInstance().isInitialized()
                || hasIapId(storeCodeToCompare))) {
            // The stored value keeps the caller's casing, and listeners receive the previous
            // value, which may be null.
            storeCode = storeCodeToCompare;
            notifyStoreCodeChanged(previousStoreCode, storeCode);
        } else {
            // A rejected code leaves the field unchanged. A null code is replaced by the text
            // 'null', so the log line and the wrong-code event, whose new-code argument is
            // non-null, both get a string.
            if (storeCodeToCompare == null) {
                storeCodeToCompare = "null";
            }

            Logger.w(TAG, String.format(
                    "Set store code to '%s'. But there is no information in TOAST IAP Console.",
                    storeCodeToCompare));
            notifyWrongStoreCode(previousStoreCode, storeCodeToCompare);
        }
    }

    private boolean hasIapId(@NonNull String storeCode) {
        boolean result = false;

        try {
            // Any exception from this lookup is caught and logged, so the method returns false
            // instead of throwing; an empty id also counts as absent.
            String iapId = LaunchingManager.getInstance().getLaunchingInfo().getIapId(storeCode);
            if (iapId != null && !iapId.equals("")) {
                result = true;
            }
        } catch (Exception e) {
            Logger.w(TAG, "[Exception] Store app id in IAP Console is not valid : " +
                    e.getMessage());
        }

        return result;
    }

    /**
     * device key를 반환한다.
     *
     * @return deviceKey
     */
    @NonNull
    public String getDeviceKey() {
        // Lookup order: the in-memory field, then the 'device_key' preference, then the Android
        // ID, then a random UUID. Only a newly derived key is written to preferences, so later
        // processes find it in the second step.
        if (deviceKey == null) {
            deviceKey = PreferencesUtil.getString("device_key", null);
            Logger.i(TAG, "Load device key from preferences: " + deviceKey);

            if (deviceKey == null) {
                deviceKey = DeviceUtil.getAndroidId(applicationContext);
                Logger.i(TAG, "generate by android id device key: " + deviceKey);

                if (deviceKey == null) {
                    deviceKey = Utility.generateUuid();
                    Logger.i(TAG, "generate by UUID device key: " + deviceKey);
                }

                // Store the device key in preferences
                PreferencesUtil.putString("device_key", deviceKey);
            }
        }

        Logger.i(TAG, "device key: " + deviceKey);

        return deviceKey;
    }

    /**
     * GuestUUID를 반환한다.
     *
     * @return GuestUUID
     */
    public String getGuestUUID() {
        // Same caching as getDeviceKey minus the Android ID step: memory, then the 'guest_uuid'
        // preference, then a fresh UUID that is saved.
        if (guestUuid == null) {
            guestUuid = PreferencesUtil.getString("guest_uuid", null);
            Logger.i(TAG, "Load guest UUID from preferences: " + guestUuid);

            if (guestUuid == null) {
                guestUuid = Utility.generateUuid();
                Logger.i(TAG, "generate guest UUID: " + guestUuid);

                // Store the guest UUID in preferences
                PreferencesUtil.putString("guest_uuid", guestUuid);
            }
        }

        Logger.i(TAG, "guest UUID: " + guestUuid);

        return guestUuid;
    }

    /**
     * OS 버전을 반환한다.
     *
     * @return OS 버전
     */
    public String getOsVersion() {
        return DeviceUtil.getOsVersion();
    }

    /**
     * 단말 모델명을 반환한다.
     *
     * @return 단말 모델명
     */
    public String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    /**
     * 통신사 코드를 반환한다.
     *
     * @return 통신사 코드
     */
    public String getCarrierCode() {
        return DeviceUtil.getCarrierCode(applicationContext);
    }

    /**
     * 통신사 이름을 반환한다.
     *
     * @return 통신사 이름
     */
    @Nullable
    public String getCarrierName() {
        return DeviceUtil.getCarrierName(applicationContext);
    }

    /**
     * 사용자의 국가 코드를 반환한다.
     *
     * <p>SIM을 적용되어있으면 SIM의 국가코드를 반환하고,
     * SIM이 적용되어있지 않으면 설정된 locale의 국가코드를 반환한다.
     *
     * @return 사용자의 국가 코드
     */
    @NonNull
    public String getCountryCode() {
        // Computed once per process: with an empty cache it tries the SIM country, then the locale
        // country, then 'ZZ', and keeps the uppercased result. Example: the SIM gives '' and the
        // locale gives 'kr', so 'KR' is cached. Because a 'ZZ' fallback is cached too, a later SIM
        // change is not seen here.
        if ((countryCode == null) || countryCode.equals("")) {
            String code = DeviceUtil.getSimCountryCode(applicationContext);
            Logger.v(TAG, "Country code from SIM: " + code);
            if ((code == null) || code.equals("")) {
                code = LocaleUtil.getCountry();
                Logger.v(TAG, "Country code from locale: " + code);
            }

            if ((code == null) || code.equals("")) {
                code = "ZZ";
            }

            countryCode = code.toUpperCase();
        }

        Logger.v(TAG, "Country code: " + countryCode);
        return countryCode;
    }

    /**
     * SIM의 국가코드를 반환한다.
     *
     * @return SIM의 국가코드
     */
    @NonNull
    public String getCountryCodeOfUSIM() {
        // Unlike getCountryCode, reads the SIM on every call, with no cache and no locale
        // fallback; 'us' gives 'US', and null or '' gives 'ZZ'.
        String code = DeviceUtil.getSimCountryCode(applicationContext);
        if ((code == null) || code.equals("")) {
            code = "ZZ";
        }

        code = code.toUpperCase();

        return code;
    }

    /**
     * locale 정보에 설정된 국가코드를 반환한다.
     *
     * @return locale 정보에 설정된 국가코드
     */
    @NonNull
    public String getCountryCodeOfDevice() {
        // Locale-only counterpart of getCountryCodeOfUSIM, also uncached.
        String code = LocaleUtil.getCountry();
        if ((code == null) || code.equals("")) {
            code = "ZZ";
        }
        code = code.toUpperCase();

        return code;
    }

    /**
     * 네트워크 이름을 반환한다.
     *
     * @return 네트워크 이름
     */
    @Nullable
    public String getNetworkName() {
        return NetworkManager.getNetworkName(applicationContext);
    }

    /**
     * 네트워크 운영자 이름을 반환한다.
     *
     * @return 네트워크 운영자 이름
     */
    public String getNetworkOperatorName() {
        // Same value as getCarrierName, through the same DeviceUtil call.
        return DeviceUtil.getCarrierName(applicationContext);
    }

    /**
     * Gamebase 환경설정 정보를 반환한다.
     *
     * @return Gamebase 환경설정 정보
     */
    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(GamebaseConfiguration gamebaseConfiguration) {
        configuration = gamebaseConfiguration;
    }

    public String getConfigurationLanguageCode() {
        // Precondition: setConfiguration must have supplied a configuration, because the field is
        // dereferenced without a check.
        return configuration.getDisplayLanguageCode();
    }

    @NonNull
    public String getDisplayLanguageCode() {
        // Reads gamebaseLanguage directly, unlike getGamebaseLanguage, so it depends on initialize
        // having set it.
        return gamebaseLanguage.getDisplayLanguageCode();
    }

    @Nullable
    public String getDeviceLanguageCode() {
        return gamebaseLanguage.getDeviceLanguageCodeFromLaunching();
    }

    public GamebaseLanguage getGamebaseLanguage() {
        GamebaseLanguage language = gamebaseLanguage;
        // Without initialize, logs an error and returns a new GamebaseLanguage that is not stored,
        // so each such call creates another instance.
        if (language == null) {
            Logger.e(TAG, "Initialize Gamebase First");
            language = new GamebaseLanguage();
        }
        return language;
    }

    /**
     * Add OnSystemInfoListener
     *
     * @param listener SystemInfoListener
     */
    public void addOnSystemInfoListener(SystemInfoListener listener) {
        systemInfoListeners.add(listener);
    }

    /**
     * Remove OnSystemInfoListener
     *
     * @param listener SystemInfoListener
     */
    public void removeOnSystemInfoListener(SystemInfoListener listener) {
        systemInfoListeners.remove(listener);
    }

    /**
     * Remove All OnSystemInfoListener
     */
    public void removeAllOnSystemInfoListener() {
        systemInfoListeners.clear();
    }

    private <T> void notifySystemInfoListeners(@NonNull T data) {
        // Each listener gets the event object as the generic data argument; the only callers here
        // pass a store-code-changed or wrong-store-code result.
        for (SystemInfoListener listener : systemInfoListeners) {
            listener.onSystemInfoChanged(data);
        }
    }

    private void notifyWrongStoreCode(
            @Nullable String previousStoreCode, @NonNull String newStoreCode) {
        notifySystemInfoListeners(
                new GamebaseSystemInfoWrongChangedStoreCode(previousStoreCode, newStoreCode));
    }

    private void notifyStoreCodeChanged(
            @Nullable String previousStoreCode, @NonNull String newStoreCode) {
        notifySystemInfoListeners(
                new GamebaseSystemInfoStoreCodeChangedResult(previousStoreCode, newStoreCode));
    }

    /**
     * SDK의 플랫폼을 반환한다.
     *
     * @return SDK가 동작하는 플랫폼 (Android)
     */
    @NonNull
    public String getOsCode() {
        return "Android";
    }

    public String getOsCodeForGamebaseServer() {
        return "AOS";
    }

    /**
     * SDK 버전을 반환한다.
     *
     * @return SDK 버전 정보
     */
    @NonNull
    public String getSDKVersion() {
        return "2.8.0";
    }
}
