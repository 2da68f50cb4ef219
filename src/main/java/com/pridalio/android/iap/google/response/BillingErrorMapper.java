/*
 * Maps billing response codes to IAP results. A code inside IapResult's range from
 * SERVICE_DISCONNECTED to PRODUCT_NOT_OWNED, or FEATURE_NOT_SUPPORTED, keeps its number; anything
 * else becomes UNDEFINED_ERROR with the code in its message.
 */
package com.pridalio.android.iap.google.response;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.BillingException;

/**
 * Billing response codes become the IAP results of the same number; any other code is an
 * undefined error.
 */
public final class BillingErrorMapper {
    private BillingErrorMapper() {
    }

    @NonNull
    public static IapResult fromResponseCode(int responseCode) {
        if ((responseCode >= IapResult.SERVICE_DISCONNECTED && responseCode <= IapResult.PRODUCT_NOT_OWNED)
                || responseCode == IapResult.FEATURE_NOT_SUPPORTED) {
            return new IapResult(responseCode);
        }
        return new IapResult(IapResult.UNDEFINED_ERROR, "Billing response code " + responseCode + ".");
    }

    @NonNull
    public static IapException fromException(@NonNull BillingException e) {
        IapResult result = fromResponseCode(e.getResult().getCode());
        // The exception takes the mapped code and message and keeps the BillingException as its
        // cause.
        return new IapException(result.getCode(), result.getMessage(), e);
    }
}
