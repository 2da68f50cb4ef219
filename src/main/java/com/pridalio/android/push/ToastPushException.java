/*
 * Unchecked exception that carries a numeric push result code alongside its message. Every
 * constructor funnels into the three-argument one. That constructor passes "code:message" to
 * RuntimeException and keeps the bare message in mOriginalMessage, so getMessage and
 * getOriginalMessage differ. toString returns indented JSON of the code, original message and
 * cause.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.api.PushError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push Exception
 *
 */
public class ToastPushException extends RuntimeException {
    private static final long serialVersionUID = 3729221093592825924L;

    private final int mCode;
    private final String mOriginalMessage;

    /**
     * ToastPushException
     *
     * @param error
     */
    public ToastPushException(PushError error) {
        // Takes code, message and cause straight from the PushError.
        this(error.getCode(), error.getMessage(), error.getCause());
    }

    /**
     * ToastPushException
     *
     * @param code
     * @param message
     */
    public ToastPushException(int code, @NonNull String message) {
        this(code, message, null);
    }

    /**
     * ToastPushException
     *
     * @param code
     * @param cause
     */
    public ToastPushException(int code, @NonNull Throwable cause) {
        // The cause's own message becomes the original message; for a Throwable with no message
        // this is null, giving a super message such as "104:null".
        this(code, cause.getMessage(), cause);
    }

    /**
     * ToastPushException
     *
     * @param code
     * @param message
     * @param cause
     */
    public ToastPushException(int code, @NonNull String message, @Nullable Throwable cause) {
        // Example: code 104 with message "timeout" gives getMessage() "104:timeout" and
        // getOriginalMessage() "timeout".
        super(code + ":" + message, cause);

        this.mCode = code;
        this.mOriginalMessage = message;
    }

    /**
     * getCode
     *
     * @return code
     */
    public int getCode() {
        return mCode;
    }

    /**
     * getOriginalMessage
     *
     * @return message
     */
    public String getOriginalMessage() {
        return mOriginalMessage;
    }

    /**
     * The string representation of the object
     */
    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject()
                    .put("code", mCode)
                    .put("message", getOriginalMessage())
                    .put("cause", getCause());
            return json.toString(2);
        } catch (JSONException ignore) {
            return super.toString();
        }
    }
}
