/*
 * A read-only launching reply with nested parts for the status, the notice, the maintenance and
 * the client settings. The map fields are read through null-safe helpers, so a reply without
 * appKeys or iapIdMap makes lookups return null instead of throwing. The raw map getters can still
 * return null.
 */
package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * The launching reply: the app's status, its notice and maintenance, and the keys and settings of
 * the other modules.
 */
public class LaunchingInfo extends ValueObject {
    private LaunchingStatus status;
    private String appTypeCode;
    private String marketUrl;
    private String csUrl;
    private String deviceLanguageCode;
    private LaunchingNoticeInfo notice;
    private LaunchingMaintenanceInfo maintenance;
    private Map<String, String> appKeys;
    private Map<String, Object> idP;
    private Map<String, String> iapIdMap;
    private LaunchingTcgbClient tcgbClient;

    public LaunchingStatus getStatus() {
        return status;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getCsUrl() {
        return csUrl;
    }

    @Nullable
    public String getDeviceLanguageCodeFromLaunching() {
        return deviceLanguageCode;
    }

    /**
     * Lets a caller check for a notice without fetching it. It is true only when the notice part
     * is not null.
     */
    public boolean hasNoticeInfo() {
        return notice != null;
    }

    public LaunchingNoticeInfo getNoticeInfo() {
        return notice;
    }

    public LaunchingMaintenanceInfo getMaintenanceInfo() {
        return maintenance;
    }

    /**
     * The app key of a module, such as "iap" or "push"; null when the reply has none.
     */
    @Nullable
    public String getAppKey(String key) {
        return (appKeys != null) ? appKeys.get(key) : null;
    }

    /**
     * Returned as it is: the map may be null, and its values are left as untyped Objects.
     */
    public Map<String, Object> getIdpInfo() {
        return idP;
    }

    /**
     * Store code to the store's app id, for each store the IAP console knows.
     */
    public Map<String, String> getIapIdMap() {
        return iapIdMap;
    }

    /**
     * Looks up one store's app id in iapIdMap. It returns null both when the map is absent and
     * when the store code is not in it.
     */
    @Nullable
    public String getIapId(String storeCode) {
        return (iapIdMap != null) ? iapIdMap.get(storeCode) : null;
    }

    public LaunchingTcgbClient getTcgbClient() {
        return tcgbClient;
    }
}
