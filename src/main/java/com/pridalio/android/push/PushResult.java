package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of a push operation. Success depends only on the code being PushResultCode.OK, never on
 * the message.
 */
public class PushResult {
    private final int code;
    private final String message;
    private final Throwable cause;

    public static PushResult newSuccess() {
        return new PushResult(PushResultCode.OK, "SUCCESS");
    }

    /**
     * @hide
     */
    public static PushResult newNotInitialize() {
        return new PushResult(PushResultCode.NOT_INITIALIZE,
                "You must initialize the ToastPush by calling ToastPush.initialize(...).");
    }

    /**
     * @hide
     */
    public static PushResult newUserInvalid() {
        return new PushResult(PushResultCode.USER_ID_NOT_REGISTERED,
                "user id is null or empty");
    }

    /**
     * PushResult
     *
     * @param code    For more information, please refer to {@link PushResultCode}.
     */
    public PushResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * PushResult
     *
     * @param code    For more information, please refer to {@link PushResultCode}.
     */
    public PushResult(int code, @NonNull String message) {
        // This form always leaves the cause null.
        this.code = code;
        this.message = message;
        this.cause = null;
    }

    /**
     * Get code
     *
     * @see PushResultCode
     */
    public int getCode() {
        return code;
    }

    /**
     * Get message
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * Get cause. May be null.
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * Get the result of the action
     */
    public boolean isSuccess() {
        // Any code other than OK counts as a failure, including codes not listed in
        // PushResultCode.
        return code == PushResultCode.OK;
    }

    /**
     * Get the result of the action
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * The string representation of the object
     */
    @Override
    public String toString() {
        // Pretty-printed with a two-space indent. A null cause removes the "cause" key, because
        // JSONObject.put with null drops the mapping.
        try {
            JSONObject json = new JSONObject()
                    .put("isSuccess", isSuccess())
                    .put("code", code)
                    .put("message", message)
                    .put("cause", cause);
            return json.toString(2);
        } catch (JSONException ignore) {
            // Falls back to Object.toString() if building the JSON fails.
            return super.toString();
        }
    }
}
