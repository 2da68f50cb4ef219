/*
 * Picks a handler for observer data by comparing its type, ignoring case, against three known
 * names, so "Network" and "NETWORK" both yield a NetworkActionHandler. Any other type gets a
 * handler that only logs a warning and still returns the plain message, so an unknown type gets a
 * reply when a callback is passed.
 */
package com.pridalio.android.gamebase.observer;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatObservableActionHandler;
import com.pridalio.android.gamebase.observer.launching.LaunchingActionHandler;
import com.pridalio.android.gamebase.observer.network.NetworkActionHandler;

public class ObservableActionHandlerFactory {
    public ObservableActionHandler createHandler(@NonNull final ObserverData data) {
        // Captured for the fallback handler's warning text.
        final String type = data.type;

        if (data.type.equalsIgnoreCase("network")) {
            return new NetworkActionHandler(data);
        } else if (data.type.equalsIgnoreCase("heartbeat")) {
            return new HeartbeatObservableActionHandler(data);
        } else if (data.type.equalsIgnoreCase("launching")) {
            return new LaunchingActionHandler(data);
        } else {
            return new ObservableActionHandler(data) {
                @Override
                public void handle(ResultCallback callback) {
                    Logger.w("ObservableActionHandlerFactory", "The ObservableActionType(" + type + ") is not defined internally. Therefore, there is nothing to do.");

                    if (callback != null) {
                        callback.onMessage(createMessage());
                    }
                }
            };
        }
    }
}
