/*
 * Maps a push's type to the task that handles it. "appKickout" and "transferKickout", matched
 * ignoring case, get a KickoutEventHandler. Any other type gets a task that only logs a warning
 * and reports its result.
 */
package com.pridalio.android.gamebase.serverpush;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

public class ServerPushEventHandlerFactory {
    public ServerPushTask createHandler(@NonNull ServerPushData serverPushData) {
        String type = serverPushData.type;
        if (type.equalsIgnoreCase("appKickout") || type.equalsIgnoreCase("transferKickout")) {
            return new KickoutEventHandler(serverPushData);
        } else {
            return new ServerPushTask(serverPushData) {
                @Override
                public void handle(ServerPushCallback callback) {
                    Logger.w("ServerPushEventHandlerFactory", "The ServerPushType(" + type + ") is not defined internally. Therefore, there is nothing to do.");

                    // The fallback task accepts a null callback and simply skips reporting.
                    if (callback != null) {
                        callback.onResult(getResult());
                    }
                }
            };
        }
    }
}
