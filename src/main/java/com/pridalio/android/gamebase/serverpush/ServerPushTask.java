/*
 * Base for handling one server push: a subclass implements handle, dispatch runs handle with the
 * same callback, and getResult builds a new message for receivers from the stored push data's type
 * and data on every call.
 */
package com.pridalio.android.gamebase.serverpush;

/**
 * The handling of one server push. It reports the message for the game's receivers through the
 * callback when it is done.
 */
public abstract class ServerPushTask {
    protected ServerPushData serverPushData;

    public interface ServerPushCallback {
        void onResult(ServerPushEventMessage message);
    }

    public ServerPushTask(ServerPushData serverPushData) {
        this.serverPushData = serverPushData;
    }

    public abstract void handle(ServerPushCallback callback);

    public void dispatch(ServerPushCallback callback) {
        handle(callback);
    }

    public ServerPushEventMessage getResult() {
        return new ServerPushEventMessage(serverPushData.type, serverPushData.data);
    }
}
