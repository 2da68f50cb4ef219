/*
 * Holds the gateway access token and the IdP code it came from; the fields have no setters and
 * stay null until filled from JSON.
 */
package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The gateway's own access token and the IdP it was issued for. It is what survives a restart.
 */
public final class AuthGamebaseToken extends ValueObject {
    private String accessToken;
    private String sourceIdPCode;

    public String getAccessToken() {
        return accessToken;
    }

    public String getSourceIdPCode() {
        return sourceIdPCode;
    }
}
