/*
 * Collects one IdP's settings under fixed keys in a single map, which the adapter reads through
 * getSettings. The constructor copies the SDK values and stores the launching and remote maps as
 * given. Later calls add the localized string container and the login parameters, and put adds any
 * other key. toString serializes a copy of the map plus the provider name, leaving out the string
 * container.
 */
package com.pridalio.android.gamebase.base.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.settings.SettingsTree;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings that one IdP gets: the SDK's own values under "sdk", the launching reply's IdP
 * entry, the forced remote settings, and the parameters of the current login.
 */
public final class AuthProviderConfiguration {
    private static final String EXTRA_PARAMS = "runtime.idP.extraParams";

    private final String providerName;
    /**
     * LinkedHashMap keeps insertion order, so iteration follows the order of the constructor and
     * later puts. getSettings returns this map itself, so changes made through it show up here.
     */
    private final Map<String, Object> settings = new LinkedHashMap<>();

    public AuthProviderConfiguration(String providerName, Map<String, Object> gamebaseInfo,
                                     @Nullable Map<String, Object> idpInfo, @Nullable Map<String, Object> extraConfigurations) {
        this.providerName = providerName;
        // Copied, so later changes to the caller's map are not seen; gamebaseInfo must not be
        // null. The IdP and remote maps may be null and are stored by reference.
        settings.put("sdk", new HashMap<>(gamebaseInfo));
        settings.put("launching.app.idP", idpInfo);
        settings.put("launching.tcgbClient.remoteSettings", extraConfigurations);
    }

    public String getProviderName() {
        return providerName;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public void put(String key, Object value) {
        settings.put(key, value);
    }

    public void setLocalizedStringContainer(SettingsTree localizedStringContainer) {
        settings.put("EXTRA_KEY_LOCALIZED_STRING_CONTAINER", localizedStringContainer);
    }

    public void setAdditionalParams(@Nullable Map<String, Object> additionalParams) {
        settings.put(EXTRA_PARAMS, additionalParams);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public Map<String, Object> getExtraParams() {
        return (Map<String, Object>) settings.get(EXTRA_PARAMS);
    }

    @SuppressWarnings("unchecked")
    public String getGuestAccessToken() {
        // Reads the "sdk" map that the constructor sets. A missing key gives null, and a value
        // that is not a String fails the cast with ClassCastException.
        return (String) ((Map<String, Object>) settings.get("sdk")).get("guestAccessToken");
    }

    @NonNull
    @Override
    public String toString() {
        // Works on a copy, so removing the container and adding providerName leave the stored
        // settings unchanged.
        Map<String, Object> map = new HashMap<>(settings);
        map.remove("EXTRA_KEY_LOCALIZED_STRING_CONTAINER");
        map.put("providerName", providerName);
        return JsonUtil.toJSONString(map);
    }
}
