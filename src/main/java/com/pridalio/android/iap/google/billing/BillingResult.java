/*
 * Wraps a billing response code; on every call the message is looked up from IapResult by that
 * same number.
 */
package com.pridalio.android.iap.google.billing;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapResult;

/**
 * A billing response code; its message is that of the IAP result of the same number.
 */
public class BillingResult {
    private final int code;

    BillingResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return IapResult.getErrorDescription(code);
    }
}
