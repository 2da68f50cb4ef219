/*
 * Callback for debug mode changes; enabled carries the new state.
 */
package com.pridalio.android.gamebase.base.debug;

/**
 * Told when the debug mode is turned on or off.
 */
public interface LogSettingsListener {
    void onDebugModeChanged(boolean enabled);
}
