/*
 * An immutable pair of type and data. The fields are public and final, but the data map is stored
 * as it was given and is not copied, so a change made through the caller's reference shows here.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * An observer event: its type ("network", "launching" or "heartbeat") and the data with the keys
 * "code", "message" and, when there is one, "data".
 */
public final class ObserverMessage extends ValueObject {
    public final String type;
    public final Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
