/*
 * Checked exception for failed purchase server calls; it carries a MobillResult, so callers read
 * the code and message without parsing the exception text.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MobillException extends Exception {
    private static final long serialVersionUID = 4093415125375839460L;

    private final MobillResult result;

    public MobillException(int code, @NonNull String message) {
        this(code, message, null);
    }

    public MobillException(int code, @NonNull String message, @Nullable Throwable cause) {
        // The text joins code and message; for example, code 1 with message timeout gives
        // 1:timeout.
        super(code + ":" + message, cause);
        this.result = new MobillResult(code, message);
    }

    @NonNull
    public MobillResult getResult() {
        return result;
    }
}
