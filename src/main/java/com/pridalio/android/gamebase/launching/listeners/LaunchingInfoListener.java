package com.pridalio.android.gamebase.launching.listeners;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * The callback interface for receive launching information. If a launching information is updated, {@link #onLaunchingInfoUpdate(LaunchingInfo)} callback be called.
 */
public interface LaunchingInfoListener {
    /**
     * This callback be called when launching information update has completed.
     * @param launchingInfo The {@link LaunchingInfo} instance.
     */
    void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);
}
