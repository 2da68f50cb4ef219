/*
 * Maps the store's numeric response codes to enum results, and adds the client's own error results
 * at 1001 to 1003, above the store's 0 to 13 range. fromResponseCode turns a code into a result,
 * and isSuccess and isError sort results into success and failure.
 */
package com.pridalio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;

/**
 * The results of the OneStore store's billing service, with the response codes it sends.
 * The IAP_ERROR_* results are raised by {@code OneStoreClient} itself.
 */
public enum OneStoreResult {
    RESULT_OK(0),
    RESULT_USER_CANCELED(1),
    RESULT_SERVICE_UNAVAILABLE(2),
    RESULT_BILLING_UNAVAILABLE(3),
    RESULT_ITEM_UNAVAILABLE(4),
    RESULT_DEVELOPER_ERROR(5),
    RESULT_ERROR(6),
    RESULT_ITEM_ALREADY_OWNED(7),
    RESULT_ITEM_NOT_OWNED(8),
    RESULT_FAIL(9),
    RESULT_NEED_LOGIN(10),
    RESULT_NEED_UPDATE(11),
    RESULT_SECURITY_ERROR(12),
    RESULT_SERVICE_DISCONNECTED(13),
    IAP_ERROR_DATA_PARSING(1001),
    IAP_ERROR_SIGNATURE_VERIFICATION(1002),
    IAP_ERROR_ILLEGAL_ARGUMENT(1003);

    private final int code;

    OneStoreResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown response code is a general error.
     */
    @NonNull
    public static OneStoreResult fromResponseCode(int code) {
        // A linear scan over all constants, so the client's own codes match too: 1002 gives
        // IAP_ERROR_SIGNATURE_VERIFICATION, while an unlisted code such as 42 falls through to
        // RESULT_ERROR.
        for (OneStoreResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return RESULT_ERROR;
    }

    public boolean isSuccess() {
        return this == RESULT_OK;
    }

    /**
     * Everything except RESULT_OK counts as an error, including RESULT_USER_CANCELED and
     * RESULT_ITEM_ALREADY_OWNED.
     */
    public boolean isError() {
        return !isSuccess();
    }
}
