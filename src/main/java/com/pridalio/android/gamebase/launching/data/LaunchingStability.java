/*
 * Read-only stability settings, found in the tcgbClient part of the launching reply and, per zone,
 * in the InternalReportStability defaults.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings of the SDK's own stability report: the logger app key it is sent under, and when.
 */
public class LaunchingStability extends ValueObject {
    private String appKey;
    /**
     * The primitive fields default to 0 and false when the reply leaves them out, so an absent
     * useFlag reads as off. logLevel stays a raw string.
     */
    private long appKeyVersion;
    private long initFailCount;
    private String logLevel;
    private boolean useFlag;
    private boolean useFlagSpecificUser;

    public String getAppKey() {
        return appKey;
    }

    public long getAppKeyVersion() {
        return appKeyVersion;
    }

    public long getInitFailCount() {
        return initFailCount;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public boolean isUseFlag() {
        return useFlag;
    }

    public boolean isUseFlagSpecificUser() {
        return useFlagSpecificUser;
    }
}
