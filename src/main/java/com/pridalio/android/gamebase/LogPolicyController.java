/*
 * Decides whether debug logging is shown by combining a log policy sent in the launching
 * information with the SDK's own debug flag. onLaunchingInfoUpdate reads the policy name and
 * reason, and onDebugModeChanged stores the SDK flag; both end in applyLogLevel, so whichever
 * input changed last is applied together with the stored other one. ON and OFF override the SDK
 * flag, while SDK defers to it. Enabled logging maps to the VERBOSE level and disabled logging to
 * WARN.
 */
package com.pridalio.android.gamebase;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.debug.LogSettingsListener;
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;

final class LogPolicyController extends AbstractLaunchingInfoListener implements LogSettingsListener {
    public static final String LOG_PREFIX                 = "TCGB";
    public static final boolean       DEBUG_ENABLED       = false;

    /* default policy */
    public static final String DEFAULT_POLICY_NAME        = "SDK";
    public static final LogPolicy DEFAULT_POLICY          = LogPolicy.SDK;

    /* local log policy according to sdk */
    private boolean sdkLogEnabled = false;

    /**
     * Starts as SDK, so until launching information arrives only the SDK debug flag decides the
     * level.
     */
    private LogPolicy policy          = DEFAULT_POLICY;
    private String policyReason       = DEFAULT_POLICY_NAME;
    private boolean logEnabled        = false;

    public LogPolicyController() {
    }

    public static void configureLogPrefix() {
        Logger.setMessagePrefix("LogCat", LOG_PREFIX);
    }

    /**
     * Check log settings policy by launchingInfo.
     *
     * @param launchingInfo launchingInfo
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo) {
        try {
            // A null anywhere in this getter chain throws NullPointerException, handled below by
            // falling back to the default policy.
            String policyName = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy();
            // The reason is stored before the name is parsed, so an unknown policy name still
            // updates the reason while the policy falls back to SDK.
            policyReason = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getReason();
            // valueOf throws IllegalArgumentException for a name that matches no LogPolicy
            // constant, for example a lower-case or misspelled name.
            policy = LogPolicy.valueOf(policyName);
        } catch (AssertionError e) {
            Logger.d("GamebaseLogger", "Failed to read policy: " + launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (IllegalArgumentException e) {
            Logger.d("GamebaseLogger", "There doesn't exist the following policy: " + launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            policy = DEFAULT_POLICY;
        } catch (NullPointerException e) {
            Logger.d("GamebaseLogger", "Launching Information doesn't have the log policy field.");
            policy = DEFAULT_POLICY;
        }

        applyLogLevel();
    }

    @Override
    public void onDebugModeChanged(boolean enableLog) {
        // Stored so that a later launching update under the SDK policy still honours this flag.
        sdkLogEnabled = enableLog;
        applyLogLevel();
    }

    /**
     * Configure debug log settings to enable by LogPolicy.
     */
    private void applyLogLevel() {
        // Raises the level first so the debug messages below are always printed, before
        // setLogLevelEnabled sets the final level.
        Logger.setLogLevel(Log.VERBOSE);
        boolean enabled = false;
        switch (policy) {
            case ON:
                enabled = true;
                Logger.d("GamebaseLogger", "Showing DebugLog is enabled by Launching LogPolicy(" +
                        policy.name() + "), and It is because " + policyReason);
                break;
            case OFF:
                enabled = false;
                Logger.d("GamebaseLogger", "Showing DebugLog is disabled by Launching LogPolicy(" +
                        policy.name() + "), and It is because " + policyReason);
                break;
            case SDK:
                Logger.d("GamebaseLogger", "Showing DebugLog would be set by Launching LogPolicy(" +
                        policy.name() + "), and It is because " + policyReason + ". EnableLog would be " + (sdkLogEnabled ? "ON by SDK" : "OFF by SDK"));
                // For example, policy SDK with onDebugModeChanged(true) gives enabled true, and
                // the level ends at VERBOSE.
                enabled = sdkLogEnabled;
                break;
        }
        setLogLevelEnabled(enabled);
    }

    /**
     * Enables to show debug log accordingly.
     */
    private void setLogLevelEnabled(boolean enabled) {
        this.logEnabled = enabled;
        if (enabled) {
            Logger.setLogLevel(Log.VERBOSE);
        } else {
            // WARN hides debug and verbose messages while still showing warnings and errors.
            Logger.setLogLevel(Log.WARN);
        }
    }
}
