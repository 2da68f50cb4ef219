/*
 * Answers a launching event by echoing its data. handle builds the message with createMessage and
 * delivers it synchronously, and delivers nothing when no callback is given.
 */
package com.pridalio.android.gamebase.observer.launching;

import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;

public class LaunchingActionHandler extends ObservableActionHandler {
    public LaunchingActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handle(ResultCallback callback) {
        if (callback != null) {
            callback.onMessage(createMessage());
        }
    }
}
