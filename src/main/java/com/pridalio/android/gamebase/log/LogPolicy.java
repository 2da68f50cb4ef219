/*
 * Three constants. LaunchingForceRemoteSettings.Log, however, keeps its policy as a plain string.
 */
package com.pridalio.android.gamebase.log;

/**
 * The launching reply's debug log policy: always on, always off, or as the SDK's debug mode says.
 */
public enum LogPolicy {
    ON,
    OFF,
    SDK
}
