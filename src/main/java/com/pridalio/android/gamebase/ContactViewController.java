package com.pridalio.android.gamebase;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A class to display contact screen provided from server configuration
 * We need to get launching info to get contact screen url and then, we will open it
 * with {@link GamebaseWebView}
 */
final class ContactViewController extends AbstractLaunchingInfoListener {
    public static final String TAG = "GamebaseContact";
    public static final String CONTACT_CLASS_NAME = "com.pridalio.android.gamebase.GamebaseContact";

    /**
     * One immutable default is shared, so no caller's changes can reach another through it.
     */
    private static final GamebaseWebViewConfiguration DEFAULT_WEB_VIEW_CONFIGURATION =
            new GamebaseWebViewConfiguration.Builder().build();

    @Nullable
    private LaunchingInfo launchingInfo;
    @Nullable
    private String csUrl;
    final AtomicBoolean webViewShown = new AtomicBoolean(false);

    void showContact(final @NonNull Activity activity, final @NonNull GamebaseCallback callback) {

        // csUrl is set only by onLaunchingInfoUpdate, so before the first launching info arrives
        // every call fails with error 7001.
        if (csUrl == null || csUrl.isEmpty()) {
            callback.onCallback(GamebaseError.newError(CONTACT_CLASS_NAME, 7001));
            return;
        }

        // The flag only produces a log; a second web view is still opened.
        if (webViewShown.getAndSet(true)) {
            Logger.e(TAG, "Gamebase Contact WebView is already shown. " +
                    "Try to make and show it again. It can be multiple web views shown.");
        }

        GamebaseWebView.openWebView(activity, csUrl, webViewConfiguration, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException error) {
                // Cleared on every close, whatever the outcome, so the next call is not logged as
                // a duplicate.
                webViewShown.set(false);
                // 31: the user closed the web view, which is not reported as an error
                if (error != null &&
                        error.getCode() != 31) {
                    Logger.w(TAG, error.toString());
                }

                if (error != null &&
                        error.getCode() == 31) {
                    callback.onCallback(null);
                } else {
                    callback.onCallback(error);
                }
            }
        }, contactUrls, contactCallback);
    }

    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        this.launchingInfo = launchingInfo;
        csUrl = launchingInfo.getCsUrl();
    }

    /**
     * Read by showContact at call time, so whatever the list holds then is what the web view
     * receives.
     */
    @NonNull
    List<String> contactUrls = new ArrayList<>();

    @NonNull
    GamebaseDataCallback<String> contactCallback = new GamebaseDataCallback<String>() {
        @Override
        public void onCallback(String data, GamebaseException exception) {
            handleContactResult(data, exception);
        }

        /**
         * Called when contact webview return the result
         * @param data : Additional result data with callback
         * @param exception : An exception containing information about the error
         */
        public void handleContactResult(String data, GamebaseException exception) {
        }
    };

    /**
     * Package-visible so it can be replaced; showContact reads it at call time.
     */
    @NonNull
    GamebaseWebViewConfiguration webViewConfiguration = DEFAULT_WEB_VIEW_CONFIGURATION;
}
