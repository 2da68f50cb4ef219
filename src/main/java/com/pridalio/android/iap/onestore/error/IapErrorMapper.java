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
     * Wraps the result in an exception so both entry points share one mapping.
     */
    public static IapResult fromOneStoreResult(@NonNull OneStoreResult oneStoreResult) {
        return toIapResult(new OneStoreException(oneStoreResult));
    }

    @SuppressWarnings("ConstantConditions")
    public static IapResult toIapResult(@NonNull OneStoreException e) {
        OneStoreResult oneStoreResult = e.getResult();
        int resultCode;
        // Store results keep their numeric codes 0 to 8 and 301 to 304; a lost service connection
        // becomes -1.
        switch (oneStoreResult) {
            case RESULT_OK:
                resultCode = 0;
                break;
            case RESULT_USER_CANCELED:
                resultCode = 1;
                break;
            case RESULT_SERVICE_UNAVAILABLE:
                resultCode = 2;
                break;
            case RESULT_BILLING_UNAVAILABLE:
                resultCode = 3;
                break;
            case RESULT_ITEM_UNAVAILABLE:
                resultCode = 4;
                break;
            case RESULT_DEVELOPER_ERROR:
                resultCode = 5;
                break;
            case RESULT_ERROR:
                resultCode = 6;
                break;
            case RESULT_ITEM_ALREADY_OWNED:
                resultCode = 7;
                break;
            case RESULT_ITEM_NOT_OWNED:
                resultCode = 8;
                break;
            case RESULT_FAIL:
                resultCode = 304;
                break;
            case RESULT_NEED_LOGIN:
                resultCode = 301;
                break;
            case RESULT_NEED_UPDATE:
                resultCode = 302;
                break;
            case RESULT_SECURITY_ERROR:
                resultCode = 303;
                break;
            case RESULT_SERVICE_DISCONNECTED:
                resultCode = -1;
                break;
            // Parsing, signature and argument failures raised inside this module are all reported
            // as developer error 5.
            case IAP_ERROR_DATA_PARSING:
            case IAP_ERROR_SIGNATURE_VERIFICATION:
            case IAP_ERROR_ILLEGAL_ARGUMENT:
                resultCode = 5;
                break;
            default:
                // Any result without a case here, including constants added later, maps to 9999.
                resultCode = 9999;
                break;
        }

        // The message always comes from the mapped code, not from the store result.
        String message = IapResult.getErrorDescription(resultCode);
        return new IapResult(resultCode, message, e);
    }
}
