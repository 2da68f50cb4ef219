/*
 * A one-method callback that is called with each newly fetched LaunchingStatus.
 */
package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Receives each launching status that was fetched.
 */
public interface LaunchingStatusUpdateListener {
    void onUpdate(LaunchingStatus launchingStatus);
}
