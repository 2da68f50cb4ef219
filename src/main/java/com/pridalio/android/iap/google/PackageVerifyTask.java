/*
 * Verifies a purchase described by a reserved payload. doVerify first requires the payload's app
 * key to equal the client's package name, then asks GoogleIapClient to verify the reserved
 * purchase by its payment sequence. The product type check, status change, consumption and logging
 * are inherited from AbstractVerifyTask.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

class PackageVerifyTask extends AbstractVerifyTask<ReservedPurchasePayload> {

    PackageVerifyTask(@NonNull GoogleIapClient googleApi, @NonNull BillingPurchase purchase, @NonNull ReservedPurchasePayload request) {
        super(googleApi, purchase, request);
    }

    @NonNull
    @Override
    IapPurchase doVerify(@NonNull GoogleIapClient googleApi, @NonNull BillingPurchase purchase, @NonNull ReservedPurchasePayload request) throws IapException {
        checkPackageName(googleApi, request);
        return googleApi.verifyReservedPurchase(purchase, request.getPaymentSeq());
    }

    private void checkPackageName(@NonNull GoogleIapClient googleApi, @NonNull ReservedPurchasePayload request) throws IapException {
        final String packageName = request.getAppKey();
        // A mismatch, including a null app key, throws code 5. Because doVerify runs inside
        // verifyPurchase, this failure is also reported there.
        if (!googleApi.getPackageName().equals(packageName)) {
            final IapException e = new IapException(5,
                    String.format("Purchase made with another app (\"%s\").", packageName));
            logException("VERIFY_PURCHASE", e);
            throw e;
        }
    }
}
