/*
 * Two declared steps, CONNECT then REQUEST; getName gives the lowercase form, such as "connect".
 */
package com.pridalio.android.gamebase.base.init;

/**
 * The step that the gateway socket was in when it reported a result.
 */
public enum InitStep {
    CONNECT,
    REQUEST;

    public String getName() {
        return name().toLowerCase();
    }
}
