/*
 * Carries one server push as two public final strings, type and data, set once by the constructor;
 * ServerPushEvent receivers get it.
 */
package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A server push as the game receives it: its type, such as "appKickout", and its message.
 */
public final class ServerPushEventMessage extends ValueObject {
    public final String type;
    public final String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
