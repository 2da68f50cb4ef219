/*
 * Groups the two client settings parts reached through LaunchingInfo.getTcgbClient: the stability
 * report settings and the server-forced settings. Either part may be null.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Client settings of the launching reply.
 */
public class LaunchingTcgbClient extends ValueObject {
    private LaunchingStability stability;
    private LaunchingForceRemoteSettings forceRemoteSettings;

    public LaunchingStability getStability() {
        return stability;
    }

    public LaunchingForceRemoteSettings getForceRemoteSettings() {
        return forceRemoteSettings;
    }
}
