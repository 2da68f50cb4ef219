/*
 * Supplies the app ID, app version and last notice time that LaunchingNoticeHandler copies into
 * each request's extra parameters.
 */
package com.pridalio.android.gamebase.launching;

/**
 * The app's values that launching requests carry.
 */
public interface LaunchingDataProvider {
    String getAppId();

    String getAppVersion();

    /**
     * When the user last saw a notice, so the server can leave out notices already seen.
     */
    long getLastCheckedNoticeTime();
}
