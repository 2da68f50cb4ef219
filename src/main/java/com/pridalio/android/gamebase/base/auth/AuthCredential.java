/*
 * Immutable holder of a provider name and an optional token or code, built from the three values
 * or from a loosely typed map. The map constructor reads the three keys and turns each non-null
 * value into a String with toString. A number therefore keeps its text, and a missing key becomes
 * null.
 */
package com.pridalio.android.gamebase.base.auth;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * What an IdP login yields and the gateway checks: the provider name and its access token or
 * authorization code. A game passes it as a map with the keys "provider_name", "access_token"
 * and "authorization_code".
 */
public final class AuthCredential {
    private final String providerName;
    private final String accessToken;
    private final String authorizationCode;

    public AuthCredential(Map<String, Object> credentialMap) {
        this(string(credentialMap.get("provider_name")), string(credentialMap.get("access_token")),
                string(credentialMap.get("authorization_code")));
    }

    public AuthCredential(String providerName, @Nullable String accessToken, @Nullable String authorizationCode) {
        this.providerName = providerName;
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
    }

    public String getProviderName() {
        return providerName;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public String getAuthorizationCode() {
        return authorizationCode;
    }

    @Nullable
    private static String string(@Nullable Object value) {
        // Null stays null; anything else becomes its toString(), so the Integer 42 becomes "42".
        return (value == null) ? null : value.toString();
    }
}
