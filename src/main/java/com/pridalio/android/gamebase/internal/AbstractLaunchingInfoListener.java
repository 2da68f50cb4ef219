/*
 * Base class for launching-info listeners: subclasses must implement onLaunchingInfoUpdate, and
 * init is an empty hook they may override for setup.
 */
package com.pridalio.android.gamebase.internal;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;

public abstract class AbstractLaunchingInfoListener implements LaunchingInfoListener {

    public void init() {
    }

    @Override
    public abstract void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);

}
