/*
 * The read-only status part of the launching reply. code is a primitive int, so a missing code
 * reads as 0, which is outside the 2xx range.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The launching status: a code (2xx lets the game run) and its message.
 */
public class LaunchingStatus extends ValueObject {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
