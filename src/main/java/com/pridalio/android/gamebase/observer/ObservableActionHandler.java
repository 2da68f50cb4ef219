/*
 * Base for handlers that answer observer data with a message; subclasses implement handle and
 * report through ResultCallback, normally with createMessage.
 */
package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

public abstract class ObservableActionHandler {
    protected ObserverData data;

    public ObservableActionHandler(ObserverData data) {
        this.data = data;
    }

    /**
     * Code 5 with no extraData gives {code=5, message=...}; the data key is added only when
     * extraData is non-null.
     */
    protected ObserverMessage createMessage() {
        String type = data.type;
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("code", data.code);
        extraData.put("message", data.message);
        if (data.extraData != null) {
            extraData.put("data", data.extraData);
        }

        return new ObserverMessage(type, extraData);
    }

    public abstract void handle(ResultCallback callback);

    public interface ResultCallback {
        void onMessage(ObserverMessage message);
    }
}
