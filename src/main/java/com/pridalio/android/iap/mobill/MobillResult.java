/*
 * Immutable pair of result code and message, given to the async listeners and carried by
 * MobillException.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * A purchase server result: the server's code, an HTTP status, or the client's own 1 (I/O),
 * 8 (app disabled) or 9 (bad request or answer).
 */
public class MobillResult {
    private final int code;
    private final String message;

    public MobillResult(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, code 8 with message disabled prints as MobillResult(8, disabled).
        return "MobillResult(" + code + ", " + message + ")";
    }
}
