/*
 * The contract between the SDK and an IdP adapter. The adapter is initialized with a context and a
 * configuration, then asked to log in, log out or withdraw. Each of these reports through its own
 * callback with success, cancel or a GamebaseException. onActivityResult hands result Intents back
 * so the adapter can finish an activity-based sign-in. Callbacks are nullable, so an adapter has
 * to cope with a null one.
 */
package com.pridalio.android.gamebase.base.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * One IdP's sign-in, as an adapter module provides it.
 */
public interface AuthProvider {
    void initialize(Context context, AuthProviderConfiguration configuration);

    String getProviderName();

    @Nullable
    GamebaseException getInitError();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login(Activity activity, AuthProviderConfiguration configuration, @Nullable LoginCallback callback);

    void logout(Activity activity, @Nullable LogoutCallback callback);

    void withdraw(Activity activity, @Nullable WithdrawCallback callback);

    String getUserId();

    String getAccessToken();

    AuthProviderProfile getProfile();

    interface LoginCallback {
        /**
         * The profile is nullable, so an IdP may report success without one.
         */
        void onSuccess(AuthCredential credential, @Nullable AuthProviderProfile profile);

        void onCancel();

        void onError(GamebaseException error);
    }

    interface LogoutCallback {
        void onSuccess();

        void onCancel();

        void onError(GamebaseException error);
    }

    interface WithdrawCallback {
        void onSuccess();

        void onCancel();

        void onError(GamebaseException error);
    }
}
