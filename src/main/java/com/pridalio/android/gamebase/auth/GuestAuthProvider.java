/*
 * Guest AuthProvider that needs no user interaction: the guest access token from the configuration
 * becomes both the profile and the credential. login succeeds at once every time, logout and
 * withdraw clear only the stored credential and report success, and activity results are ignored.
 */
package com.pridalio.android.gamebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

public class GuestAuthProvider implements AuthProvider {

    private GuestAuthProfile profile;

    private AuthCredential loginResult;

    private String accessToken;

    // AuthProvider

    @Override
    public void initialize(Context context, AuthProviderConfiguration config) {
        // initialize must run before login, because login builds the credential from this token.
        accessToken = config.getGuestAccessToken();
        profile = new GuestAuthProfile(accessToken);

        Validate.checkNotNull(accessToken, "mGuestIdPAccessToken");
    }

    @Override
    public String getProviderName() {
        return "guest";
    }

    @Nullable
    @Override
    public GamebaseException getInitError() {
        // Always null, so AuthProviderManager.login never rejects guest at its init-error check.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login(Activity activity, @NonNull AuthProviderConfiguration config, @Nullable AuthProvider.LoginCallback callback) {
        // The activity and config are not used; the credential carries the token from initialize.
        loginResult = new AuthCredential(getProviderName(), accessToken, null);

        if (callback != null) {
            callback.onSuccess(loginResult, null);
        }
    }

    @Override
    public void logout(@NonNull Activity activity, @Nullable AuthProvider.LogoutCallback callback) {
        loginResult = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void withdraw(@NonNull Activity activity, @Nullable AuthProvider.WithdrawCallback callback) {
        loginResult = null;

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public String getUserId() {
        // Null before initialize has run.
        if (profile == null) {
            return null;
        }

        return profile.getUserId();
    }

    @Override
    public String getAccessToken() {
        // Returns null even though the token is held; callers get the token only through login's
        // credential.
        return null;
    }

    @Override
    public AuthProviderProfile getProfile() {
        return profile;
    }
}
