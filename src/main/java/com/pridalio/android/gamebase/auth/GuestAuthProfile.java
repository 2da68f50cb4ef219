/*
 * The provider profile for guests, whose user id is their guest access token, so getUserId returns
 * the token itself.
 */
package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

/**
 * The guest "IdP" profile: the guest is known by its access token.
 */
public final class GuestAuthProfile implements AuthProviderProfile {
    private final String guestAccessToken;

    public GuestAuthProfile(String guestAccessToken) {
        this.guestAccessToken = guestAccessToken;
    }

    @Override
    public String getUserId() {
        return guestAccessToken;
    }
}
