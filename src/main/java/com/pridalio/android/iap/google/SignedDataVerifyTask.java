/*
 * Verifies a purchase from a signed payload. doVerify parses the payload's signed data with
 * GoogleIapClient.parseSignedData and passes it, with the signature and extras, to createPurchase,
 * whose result becomes the verified IapPurchase. Type checks, status change, consumption and
 * logging come from AbstractVerifyTask.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

class SignedDataVerifyTask extends AbstractVerifyTask<SignedPurchasePayload> {

    SignedDataVerifyTask(@NonNull GoogleIapClient googleApi, @NonNull BillingPurchase purchase, @NonNull SignedPurchasePayload request) {
        super(googleApi, purchase, request);
    }

    @NonNull
    @Override
    IapPurchase doVerify(@NonNull GoogleIapClient googleApi, @NonNull BillingPurchase purchase, @NonNull SignedPurchasePayload request) throws IapException {
        return googleApi.createPurchase(purchase, GoogleIapClient.parseSignedData(request.getSignedData()), request.getSignature(), request.getExtras());
    }
}
