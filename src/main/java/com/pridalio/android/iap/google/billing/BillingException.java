/*
 * Checked exception carrying a BillingResult. Its message is the result's code and message joined
 * by a colon, and the public int constructor wraps a bare response code in a new BillingResult.
 */
package com.pridalio.android.iap.google.billing;

import androidx.annotation.NonNull;

public class BillingException extends Exception {

    private static final long serialVersionUID = -1035920662286062294L;

    private final BillingResult mResult;

    BillingException(@NonNull BillingResult result) {
        super(result.getCode() + ":" + result.getMessage());
        mResult = result;
    }

    public BillingException(int responseCode) {
        this(new BillingResult(responseCode));
    }

    public BillingResult getResult() {
        return mResult;
    }
}
