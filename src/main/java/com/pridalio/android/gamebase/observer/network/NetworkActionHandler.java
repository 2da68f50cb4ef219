/*
 * Answers a network event by echoing its data. handle builds the message with createMessage and
 * delivers it synchronously, and delivers nothing when the callback is null.
 */
package com.pridalio.android.gamebase.observer.network;

import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;

public class NetworkActionHandler extends ObservableActionHandler {
    public NetworkActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handle(ResultCallback callback) {
        if (callback != null) {
            callback.onMessage(createMessage());
        }
    }
}
