/*
 * Reprocesses every purchase kept in the legacy purchase store, verifies each through
 * SignedDataVerifyTask and returns one IapPurchaseResult per stored entry, in store order. The
 * payload for verification comes from the first source that yields one: the purchase's own legacy
 * data, then a payload built from the queried product, its details and the purchase, then a
 * payload built for the user id. A failure on one purchase is captured in its result and does not
 * stop the loop. A store entry is deleted only after its purchase verifies, so failed entries
 * remain for a later run.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.legacy.LegacyPurchaseStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Reprocess legacy purchase tasks class.
 * Reprocesses the legacy purchases kept in the legacy purchase store.
 */
class ReprocessLegacyPurchasesTask implements IapTask {
    private static final String TAG = "ReprocessLegacyPurchasesTask";

    /**
     * Supplies the context for opening the legacy store and runs the product queries. It is also
     * handed to each verify task and to the event logger.
     */
    @NonNull
    private final GoogleIapClient billingClient;
    /**
     * Used as the last payload source and to tag every logged event and error.
     */
    @NonNull
    private final String userId;

    /**
     * Constructor.
     *
     * @param billingClient Google IAP Client.
     * @param userId        User id to reprocess legacy purchases.
     */
    ReprocessLegacyPurchasesTask(@NonNull GoogleIapClient billingClient, @NonNull String userId) {
        this.billingClient = billingClient;
        this.userId = userId;
    }

    /**
     * Execute request for reprocessing legacy purchases.
     *
     * @return List of reprocess legacy purchase result.
     * @throws IapException Throws when an error occurs.
     */
    @Override
    @NonNull
    @WorkerThread
    public Object execute() throws IapException {
        return reprocessLegacyPurchases();
    }

    /**
     * Reprocess legacy purchases synchronously.
     *
     * @return List of reprocess legacy purchase result.
     */
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> reprocessLegacyPurchases() {
        IapLog.d(TAG, "Execute the legacy purchases reprocessing task."
            + "\nuserId: " + userId);

        // A new store is opened on each call from the client's context, and the same instance is
        // used below to delete entries.
        LegacyPurchaseStore legacyPurchaseStore = new LegacyPurchaseStore(this.billingClient.getContext());
        List<LegacyPurchaseStore.LegacyPurchase> legacyPurchases = legacyPurchaseStore.getPurchases();
        // A null list from the store is reported as zero purchases and, below, yields an empty
        // result list.
        IapLog.d(TAG, (legacyPurchases != null ? legacyPurchases.size() : 0) + " legacy purchases exist.");
        List<IapPurchaseResult> reprocessResults = new ArrayList<>();
        if (legacyPurchases != null) {
            if (!legacyPurchases.isEmpty()) {
                // The event is logged only when there is at least one purchase, so a run with an
                // empty store leaves no event.
                logEvent("Reprocess legacy purchases(" + legacyPurchases.size() + " purchases).");
            }
            for (LegacyPurchaseStore.LegacyPurchase legacyPurchase : legacyPurchases) {
                BillingPurchase purchase = legacyPurchase.getPurchase();
                IapLog.d(TAG, "Legacy purchase: " + purchase);
                IapPurchaseResult reprocessResult;
                // Any IapException from querying or verifying becomes a failed result here.
                // Because of this, reprocessLegacyPurchases never throws it, and later purchases
                // are still tried.
                try {
                    IapPurchase reprocessedPurchase = reprocessPurchase(purchase);
                    reprocessResult = new IapPurchaseResult(IapResult.newSuccess(), reprocessedPurchase);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to reprocess legacy purchase: " + e);
                    reprocessResult = new IapPurchaseResult(e);
                }
                // Deletion is keyed on the store entry's id, not on the purchase, and happens only
                // on success. A failed entry stays in the store, and its failed result is still
                // added.
                if (reprocessResult.isSuccess()) {
                    String purchaseId = legacyPurchase.getId();
                    IapLog.d(TAG, "Delete the legacy purchase(" + purchaseId + ") in the database.");
                    logEvent("Delete the legacy purchase(" + purchaseId + ") in the database.");
                    legacyPurchaseStore.delete(purchaseId);
                }
                reprocessResults.add(reprocessResult);
            }
        }
        IapLog.d(TAG, "Legacy purchases reprocessing task finished: " + reprocessResults);
        return reprocessResults;
    }

    /**
     * Parsing the purchase needs no query, so it is tried first; the later two sources need the
     * product and its details. If either query throws, the exception propagates and no later
     * source is tried.
     */
    @NonNull
    private IapPurchase reprocessPurchase(@NonNull BillingPurchase purchase) throws IapException {
        // Reprocess with purchase data.
        SignedPurchasePayload payload = PurchasePayloadFactory.parseLegacyPayload(purchase);
        if (payload != null) {
            return purchaseWithPayload(purchase, payload);
        }
        // Reprocess with a payload built from the product and the purchase.
        IapProduct product = queryProduct(purchase);
        // The product type of the queried product is converted with toSkuType before the details
        // of the same sku are requested.
        BillingProductDetails productDetails = queryProductDetails(product.getProductType(), purchase);
        payload = PurchasePayloadFactory.createFromPurchase(product, productDetails, purchase);
        if (payload != null) {
            return purchaseWithPayload(purchase, payload);
        }
        // Reprocess with client data.
        payload = PurchasePayloadFactory.createForUser(product, productDetails, this.userId);
        // Reached only when createFromPurchase returned null; this payload is built from the
        // product, its details and the user id, not from data in the purchase.
        return purchaseWithPayload(purchase, payload);
    }

    /**
     * Failures are logged with the purchase attached and then rethrown, so the caller's loop
     * records them as a failed result.
     */
    @NonNull
    private IapProduct queryProduct(@NonNull BillingPurchase purchase) throws IapException {
        try {
            return this.billingClient.queryProduct(purchase.getSku(), false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logPurchaseError(e, purchase);
            throw e;
        }
    }

    @NonNull
    private BillingProductDetails queryProductDetails(@NonNull String productType,
                                                      @NonNull BillingPurchase purchase)
            throws IapException {
        try {
            return this.billingClient.queryProductDetails(GoogleIapClient.toSkuType(productType), purchase.getSku());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            logPurchaseError(e, purchase);
            throw e;
        }
    }

    /**
     * The IapPurchase returned by SignedDataVerifyTask becomes the successful result, and its
     * IapException passes straight up to the loop.
     */
    @NonNull
    private IapPurchase purchaseWithPayload(@NonNull BillingPurchase purchase,
                                            @NonNull SignedPurchasePayload payload)
            throws IapException {
        return new SignedDataVerifyTask(this.billingClient, purchase, payload).verify();
    }

    /**
     * Events go out under the fixed type REPROCESS_LEGACY_PURCHASES with the task's user id.
     */
    private void logEvent(@NonNull String message) {
        EventLogger.logEvent(this.billingClient,
                "REPROCESS_LEGACY_PURCHASES", message, this.userId);
    }

    private void logPurchaseError(@NonNull IapException error, @Nullable BillingPurchase purchase) {
        EventLogger.logPurchaseError(this.billingClient,
                "REPROCESS_LEGACY_PURCHASES", error.getMessage(),
                this.userId, error.getResult(), purchase);
    }
}
