/*
 * Maps store result codes onto this module's IapResult codes. Every path goes through toIapResult:
 * toIapException wraps its result in an IapException, and fromOneStoreResult first wraps a bare
 * OneStoreResult in a OneStoreException so the same switch applies. The returned IapResult carries
 * the mapped code, that code's description, and the exception that was passed in.
 */
package com.pridalio.android.iap.onestore.error;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;

/**
 * Error code mapping class from {@link OneStoreResult} to {@link IapResult}.
 */
public class IapErrorMapper {

    public static IapException toIapException(@NonNull OneStoreException exception) {
        return new IapException(toIapResult(exception));
    }

    /**
     * The exception built here only lets a bare result use the shared switch, and it ends up as
     * the third argument of the IapResult.
     */
    public static IapResult fromOneStoreResult(@NonNull OneStoreResult oneStoreResult) {
        return toIapResult(new OneStoreException(oneStoreResult));
    }

    @SuppressWarnings("ConstantConditions")
    public static IapResult toIapResult(@NonNull OneStoreException e) {
        OneStoreResult oneStoreResult = e.getResult();
        int resultCode;
        // If getResult() returned null, this switch on an enum would throw NullPointerException
        // before any case is reached.
        switch (oneStoreResult) {
            case RESULT_OK:
                resultCode = IapResult.OK;
                break;
            case RESULT_USER_CANCELED:
                resultCode = IapResult.USER_CANCELED;
                break;
            case RESULT_SERVICE_UNAVAILABLE:
                resultCode = IapResult.SERVICE_UNAVAILABLE;
                break;
            case RESULT_BILLING_UNAVAILABLE:
                resultCode = IapResult.BILLING_UNAVAILABLE;
                break;
            // Item results are renamed to product codes here, for example RESULT_ITEM_UNAVAILABLE
            // becomes PRODUCT_UNAVAILABLE.
            case RESULT_ITEM_UNAVAILABLE:
                resultCode = IapResult.PRODUCT_UNAVAILABLE;
                break;
            case RESULT_DEVELOPER_ERROR:
                resultCode = IapResult.DEVELOPER_ERROR;
                break;
            case RESULT_ERROR:
                resultCode = IapResult.ERROR;
                break;
            case RESULT_ITEM_ALREADY_OWNED:
                resultCode = IapResult.PRODUCT_ALREADY_OWNED;
                break;
            case RESULT_ITEM_NOT_OWNED:
                resultCode = IapResult.PRODUCT_NOT_OWNED;
                break;
            // The fail, login, update and security results map to store-specific IapResult codes
            // rather than to the generic ones.
            case RESULT_FAIL:
                resultCode = IapResult.ONESTORE_PURCHASE_FAILED;
                break;
            case RESULT_NEED_LOGIN:
                resultCode = IapResult.ONESTORE_SERVICE_NOT_LOGGED_IN;
                break;
            case RESULT_NEED_UPDATE:
                resultCode = IapResult.ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED;
                break;
            case RESULT_SECURITY_ERROR:
                resultCode = IapResult.ONESTORE_SECURITY_ERROR;
                break;
            case RESULT_SERVICE_DISCONNECTED:
                resultCode = IapResult.SERVICE_DISCONNECTED;
                break;
            // Parsing, signature and argument failures raised inside this module are all reported
            // as DEVELOPER_ERROR.
            case IAP_ERROR_DATA_PARSING:
            case IAP_ERROR_SIGNATURE_VERIFICATION:
            case IAP_ERROR_ILLEGAL_ARGUMENT:
                resultCode = IapResult.DEVELOPER_ERROR;
                break;
            default:
                // Any result without a case here, including constants added later, maps to
                // UNDEFINED_ERROR.
                resultCode = IapResult.UNDEFINED_ERROR;
                break;
        }

        // The message comes from the mapped code, not from the exception, so results that share a
        // code share the text: RESULT_DEVELOPER_ERROR and IAP_ERROR_DATA_PARSING get the same
        // description.
        String message = IapResult.getErrorDescription(resultCode);
        return new IapResult(resultCode, message, e);
    }
}
