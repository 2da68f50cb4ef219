/*
 * Verifies one store purchase against a request payload and, for consumable products, finishes it.
 * verify() first rejects unsupported product types, then hands the actual check to the subclass's
 * doVerify, then marks a consumable purchase as verify-completed through the client and consumes
 * it. Every step shares the GoogleIapClient, BillingPurchase and request fixed at construction,
 * and each outcome is reported through EventLogger as well as IapLog. execute() is the IapTask
 * entry point and only runs verify(), so it is meant for a worker thread.
 */
package com.pridalio.android.iap.google;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

/**
 * T is the payload type a subclass checks; the base class itself only reads its product type and
 * extras.
 */
abstract class AbstractVerifyTask<T extends PurchasePayload> implements IapTask {

    private static final String TAG = "VerifyPurchaseTask";

    @NonNull
    private final GoogleIapClient googleApi;

    @NonNull
    private final BillingPurchase purchase;

    @NonNull
    private final T request;

    /**
     * Captured once at construction: true when the purchase's developer payload is null or empty.
     * It is attached to every exception event.
     */
    private final boolean developerPayloadEmpty;

    @NonNull
    @Override
    @WorkerThread
    public Object execute() throws IapException {
        return verify();
    }

    AbstractVerifyTask(@NonNull GoogleIapClient googleApi, @NonNull BillingPurchase purchase, @NonNull T request) {
        this.googleApi = googleApi;
        this.purchase = purchase;
        this.request = request;
        this.developerPayloadEmpty = TextUtils.isEmpty(purchase.getDeveloperPayload());
    }

    @WorkerThread
    @NonNull
    public IapPurchase verify() throws IapException {
        IapLog.d(TAG, "Execute the purchase verification task.\npurchase: " + purchase + "\ndeveloperPayload: " + request);

        // Runs before doVerify, so an unsupported type fails with code 4 without calling doVerify
        // or touching the purchase state.
        checkProductType();

        final IapPurchase purchase;
        try {
            purchase = verifyPurchase();
        } catch (IapException e) {
            // A failure with result code 105 still consumes the purchase (consumables only) before
            // the error is rethrown. Any other failure leaves the purchase unconsumed.
            if (e.getResult().getCode() == 105) {
                consumePurchase();
            }
            throw e;
        }

        // The status change comes before consumption. If it throws, consumePurchase is not reached
        // and the exception propagates to the caller.
        changePurchaseStatus(purchase);
        consumePurchase();

        IapLog.d(TAG, "Purchase verification task finished.");
        return purchase;
    }

    /**
     * Throws IapException with code 4, logged under VERIFY_PURCHASE, when GoogleIapClient does not
     * accept the request's product type.
     */
    private void checkProductType() throws IapException {
        final String productType = request.getProductType();
        if (!GoogleIapClient.isSupportedProductType(productType)) {
            final IapException e = new IapException(4,
                    String.format("Product type(\"%s\") is not supported.", productType));
            logException("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    @NonNull
    private IapPurchase verifyPurchase() throws IapException {
        try {
            IapPurchase purchase = doVerify(googleApi, this.purchase, request);
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEvent("VERIFY_PURCHASE", "Purchase verification was successful.");
            return purchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logException("VERIFY_PURCHASE", e);
            throw e;
        }
    }

    private void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        // Checks the verified IapPurchase's type, ignoring case, whereas consumePurchase checks
        // the request's type. Anything other than CONSUMABLE skips the status change.
        if (!"CONSUMABLE".equalsIgnoreCase(purchase.getProductType())) {
            return;
        }

        try {
            googleApi.changePurchaseStatus(purchase.getAccessToken(), "VERIFY_COMPLETED");
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            logEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            logException("CHANGE_PURCHASE_STATUS", e);
            // A failure with code 104 is logged but swallowed, so verify() goes on to consume and
            // returns the purchase. Any other code aborts verify().
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * Consumes by the store purchase token, only for requests whose product type is CONSUMABLE.
     * Failures are logged and never thrown, so verify() keeps its own return value or exception.
     */
    private void consumePurchase() {
        if (!"CONSUMABLE".equalsIgnoreCase(request.getProductType())) {
            return;
        }

        try {
            googleApi.consume(purchase.getPurchaseToken());
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProductId());
            logEvent("CONSUME_PURCHASE", "Purchase consumption was successful.");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logException("CONSUME_PURCHASE", e);
        }
    }

    /**
     * Subclasses perform the type-specific check and build the IapPurchase. An IapException thrown
     * here goes through verifyPurchase's logging and verify()'s code-105 consume rule.
     */
    @NonNull
    abstract IapPurchase doVerify(@NonNull GoogleIapClient googleApi, @NonNull BillingPurchase purchase, @NonNull T request) throws IapException;

    private void logEvent(@NonNull String action, @NonNull String channelMsg) {
        EventLogger.logPurchaseEvent(googleApi, action, channelMsg, request.getExtras(), purchase);
    }

    /**
     * Package-private so subclasses can report their own pre-check failures in the same event
     * format, including the result and the empty-payload flag.
     */
    void logException(@NonNull String action, @NonNull IapException e) {
        EventLogger.logPurchaseEvent(googleApi, action, e.getMessage(), request.getExtras(), e.getResult(), purchase, developerPayloadEmpty);
    }
}
