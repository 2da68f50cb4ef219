package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of the payment-related APIs.
 */
public class ToastGbIapResult {
    /**
     * Connection to the store server was disconnected or has not been established yet.
     */
    public static final int SERVICE_DISCONNECTED = -1;
    /**
     * Succeeded.
     */
    public static final int OK = 0;
    /**
     * User cancelled.
     */
    public static final int USER_CANCELED = 1;
    /**
     * The requested feature is not supported.
     */
    public static final int FEATURE_NOT_SUPPORTED = -2;
    /**
     * The service is unavailable.
     */
    public static final int SERVICE_UNAVAILABLE = 2;
    /**
     * Billing is unavailable.
     */
    public static final int BILLING_UNAVAILABLE = 3;
    /**
     * Requested product is not available for purchase.
     */
    public static final int PRODUCT_UNAVAILABLE = 4;
    /**
     * Request has not been properly formed or a error with configuration was discovered.
     */
    public static final int DEVELOPER_ERROR = 5;
    /**
     * A fatal error has occurred.
     */
    public static final int ERROR = 6;
    /**
     * Requested purchase has already been owned by the user.
     */
    public static final int PRODUCT_ALREADY_OWNED = 7;
    /**
     * Requested product cannot be consumed because it has never been purchased by the user.
     */
    public static final int PRODUCT_NOT_OWNED = 8;
    /**
     * Requested user ID is not registered.
     */
    public static final int USER_ID_NOT_REGISTERED = 9;



    /**
     * The app is inactivated.
     */
    public static final int INACTIVATED_APP = 101;
    /**
     * No Network connection.
     */
    public static final int NETWORK_NOT_CONNECTED = 102;
    /**
     * Failed to verify the purchase.
     */
    public static final int VERIFY_PURCHASE_FAILED = 103;
    /**
     * Purchase has been already consumed.
     */
    public static final int PURCHASE_ALREADY_CONSUMED = 104;
    /**
     * Purchase has been already refunded.
     */
    public static final int PURCHASE_ALREADY_REFUNDED = 105;


    /**
     * Not logged in One Store.
     */
    public static final int ONESTORE_SERVICE_NOT_LOGGED_IN = 301;
    /**
     * One Store is not updated or installed.
     */
    public static final int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = 302;
    /**
     * One Store security error.
     */
    public static final int ONESTORE_SECURITY_ERROR = 303;
    /**
     * One Store purchase failed.
     */
    public static final int ONESTORE_PURCHASE_FAILED = 304;


    /**
     * Not logged in RedBean CC.
     */
    public static final int REDBEAN_NOT_LOGGED_IN = 401;
    /**
     * RedBean CC is not updated.
     */
    public static final int REDBEAN_NOT_UPDATED = 402;
    /**
     * RedBean CC purchase failed.
     */
    public static final int REDBEAN_PURCHASE_FAILED = 404;
    /**
     * While purchasing, the callback has not arrived from RedBean CC.
     */
    public static final int REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED = 405;

    /**
     * Unknown error has been occurred.
     */
    public static final int UNDEFINED_ERROR = 9999;

    /**
     * Insufficient cash in Ongate.
     */
    public static final int ONGATE_INSUFFICIENT_CASH = 60001;


    /**
     * Module is available, but the function is not supported.
     */
    public static final String NOT_SUPPORTED_FUNCTION_MESSAGE = "Not supported function.";

    /**
     * Module is not available in the current project.
     */
    public static final String NOT_SUPPORTED_MODULE_MESSAGE = "Not supported module.";

    /**
     * Holds one of the code constants above, grouped by range. Single digits plus -1 and -2 are
     * general store results. 101–105 cover app, network and purchase state, 301–304 One Store,
     * 401–405 RedBean CC, 9999 undefined and 60001 Ongate.
     */
    private final int mCode;
    private final String mMessage;
    private final Throwable mCause;

    /**
     * Instantiates this class with the given arguments.
     *
     * @param code    result code
     * @param message result message
     * @param cause   the cause
     */
    public ToastGbIapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        // No checks here: any int is accepted as a code, and a null message is stored despite the
        // annotation.
        this.mCode = code;
        this.mMessage = message;
        this.mCause = cause;
    }

    /**
     * Returns the result code.
     *
     * @return The result code.
     */
    public int getCode() {
        return mCode;
    }

    /**
     * Returns the result message.
     *
     * @return the result message.
     */
    public @NonNull
    String getMessage() {
        return mMessage;
    }

    /**
     * Returns the cause.<br/>
     * It can be null if there's no reported cause.
     *
     * @return The cause.
     */
    public @Nullable
    Throwable getCause() {
        return mCause;
    }

    /**
     * Returns whether the payment or the API request has been handled successfully.
     *
     * @return {@code true} if the payment or the API request has been handled successfully.
     * {@code false} otherwise.
     */
    public boolean isSuccess() {
        // Only OK (0) counts as success; USER_CANCELED (1) and every other code count as failure.
        return mCode == OK;
    }

    /**
     * Returns whether the payment or the API request has not been handled successfully.
     *
     * @return {@code true} if the payment or the API request has not been handled successfully.
     * {@code false} otherwise.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    /**
     * Returns the JSON object built from this object.
     *
     * @return The JSON object.
     * @throws JSONException Throws when an error occurred while building the JSON object.
     */
    public @NonNull
    JSONObject toJsonObject() throws JSONException {
        // putOpt skips null values, so "cause" is left out when there is none, and "message" too
        // if null, rather than written as null. A non-null cause is stored as the Throwable and
        // written as its text.
        return new JSONObject()
                .putOpt("code", mCode)
                .putOpt("message", mMessage)
                .putOpt("cause", mCause);
    }

    /**
     * Returns the instance if the requested module is not supported.
     *
     * @return The instance.
     */
    public static ToastGbIapResult newNotSupportedModuleError() {
        // Uses FEATURE_NOT_SUPPORTED (-2), so the message, not the code, marks the missing-module
        // case.
        return new ToastGbIapResult(
                FEATURE_NOT_SUPPORTED, NOT_SUPPORTED_MODULE_MESSAGE, null);
    }

    /**
     * Returns {@link ToastGbIapResult} object transformed from {@link ToastGbIapPurchaseResult} object.
     *
     * @param result The IAP result.
     * @return The instance.
     */
    public static ToastGbIapResult newGamebaseIapResult(ToastGbIapPurchaseResult result) {
        // Keeps the code, message and cause and drops the purchase.
        return new ToastGbIapResult(result.getCode(), result.getMessage(), result.getCause());
    }

    /**
     * Converts this object to JSON string.
     *
     * @return The JSON string, or null if it could not be built.
     */
    public @Nullable String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when building the JSON failed, so callers must handle a null string.
        return null;
    }
}
