/*
 * Converts a MobillException into an IapException. It keeps the purchase server's message and the
 * original exception as the cause, and replaces the numeric code with an IapResult code. The
 * client's own codes and the server's own codes are matched exactly. Any other code is read as an
 * HTTP status.
 */
package com.pridalio.android.iap.util;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillResult;

/**
 * Turns a purchase server failure into the IAP result that callers act on.
 */
public final class MobillResultConverter {
    /** The client's own codes (see MobillClientImpl). */
    private static final int IO_FAILURE = 1;
    /**
     * Client code for a disabled app, mapped to INACTIVATED_APP.
     */
    private static final int APP_DISABLED = 8;
    /**
     * Client code for a bad request or an unreadable answer. It is treated as a developer error,
     * the same as an invalid app on the server.
     */
    private static final int BAD_REQUEST_OR_ANSWER = 9;

    /** The purchase server's codes. */
    public static final int SERVER_INVALID_APP = 4001;
    /**
     * These server codes are public so other classes can compare against them directly.
     */
    public static final int SERVER_PRODUCT_UNAVAILABLE = 4004;
    public static final int SERVER_VERIFY_FAILED = 4100;
    public static final int SERVER_ALREADY_CONSUMED = 4101;
    public static final int SERVER_REFUNDED = 4102;

    private MobillResultConverter() {
    }

    @NonNull
    public static IapException newException(@NonNull MobillException e) {
        MobillResult result = e.getResult();
        // The original MobillException becomes the cause, so its stack trace survives the
        // conversion.
        return new IapException(toIapCode(result.getCode()), result.getMessage(), e);
    }

    private static int toIapCode(int mobillCode) {
        switch (mobillCode) {
            case IO_FAILURE:
                return IapResult.NETWORK_NOT_CONNECTED;
            case APP_DISABLED:
                return IapResult.INACTIVATED_APP;
            case BAD_REQUEST_OR_ANSWER:
            case SERVER_INVALID_APP:
                return IapResult.DEVELOPER_ERROR;
            case SERVER_PRODUCT_UNAVAILABLE:
                return IapResult.PRODUCT_UNAVAILABLE;
            case SERVER_VERIFY_FAILED:
                return IapResult.VERIFY_PURCHASE_FAILED;
            case SERVER_ALREADY_CONSUMED:
                return IapResult.PURCHASE_ALREADY_CONSUMED;
            case SERVER_REFUNDED:
                return IapResult.PURCHASE_ALREADY_REFUNDED;
            default:
                // Any other code is an HTTP status of a failed call.
                return (mobillCode >= 400 && mobillCode < 600)
                        ? IapResult.SERVICE_UNAVAILABLE : IapResult.UNDEFINED_ERROR;
        }
    }
}
