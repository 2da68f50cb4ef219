/*
 * Shared base for the reprocess tasks. It holds the client, an event type chosen by the subclass
 * and the user id, and gives subclasses queryPurchases, reprocessPurchase and logEvent. Both
 * subclasses query the purchases of a sku type and pass each one to reprocessPurchase, which
 * verifies it with the first payload it can obtain. Query failures are logged under the subclass's
 * event type and rethrown, which leaves each subclass to decide whether one failure ends its loop.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.List;

/**
 * Reprocess tasks base abstract class.
 */
abstract class ReprocessTask<T> implements IapTask<T> {
    private static final String TAG = "ReprocessTask";

    @NonNull
    private final GoogleIapClient billingClient;
    /**
     * Tags every event and error this base logs, so the same helpers serve REPROCESS_PURCHASE and
     * REPROCESS_PURCHASES.
     */
    @NonNull
    private final String eventType;
    @NonNull
    private final String userId;

    /**
     * Constructor.
     *
     * @param billingClient Google IAP Client.
     * @param eventType     Event type.
     * @param userId        User id to reprocess purchases.
     */
    ReprocessTask(@NonNull GoogleIapClient billingClient,
                  @NonNull String eventType,
                  @NonNull String userId) {
        this.billingClient = billingClient;
        this.eventType = eventType;
        this.userId = userId;
    }

    /**
     * Exposed so a subclass can hand the same client and user id to another task, as
     * ReprocessPurchasesTask does for the legacy store.
     */
    @NonNull
    GoogleIapClient getBillingClient() {
        return this.billingClient;
    }

    @NonNull
    String getUserId() {
        return this.userId;
    }

    /**
     * Queries the purchases of the given sku type.
     *
     * @param skuType Product sku type.
     * @return List of purchases.
     * @throws IapException Throws when an error occurs.
     */
    @NonNull
    List<BillingPurchase> queryPurchases(@NonNull String skuType) throws IapException {
        // The error is logged without a purchase, since none exists yet, and then rethrown. A
        // subclass that calls this outside a try block stops at the first failing sku type.
        try {
            return this.billingClient.queryPurchases(skuType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logError(e);
            throw e;
        }
    }

    /**
     * Payload sources are tried in order, and the first that yields one wins: a reserved payload
     * verified with PackageVerifyTask, then a stored non-reserved payload, then the legacy
     * payload, then one built from the queried product, details and purchase, and finally one
     * built for the user id. All sources after the first are verified with SignedDataVerifyTask.
     * The product and details are queried only after all three parsing steps return null.
     */
    @NonNull
    IapPurchase reprocessPurchase(@NonNull BillingPurchase purchase) throws IapException {
        // Reprocess with reserved purchase data.
        ReservedPurchasePayload reservedPayload =
                PurchasePayloadFactory.parseReservedPayload(purchase);
        if (reservedPayload != null) {
            return purchaseWithReservedPayload(purchase, reservedPayload);
        }
        SignedPurchasePayload storedPayload =
                PurchasePayloadFactory.parseNonReservedPayload(purchase);
        // A payload stored in the purchase but not reserved goes through the signed-data path
        // instead of the package check.
        if (storedPayload != null) {
            return purchaseWithPayload(purchase, storedPayload);
        }
        // Reprocess with purchase data.
        SignedPurchasePayload payload = PurchasePayloadFactory.parseLegacyPayload(purchase);
        if (payload != null) {
            return purchaseWithPayload(purchase, payload);
        }
        // Reprocess with a payload built from the product and the purchase.
        IapProduct product = queryProduct(purchase);
        // If the product query throws, the details query is skipped and the exception reaches the
        // caller.
        BillingProductDetails productDetails = queryProductDetails(product.getProductType(), purchase);
        payload = PurchasePayloadFactory.createFromPurchase(product, productDetails, purchase);
        if (payload != null) {
            return purchaseWithPayload(purchase, payload);
        }
        // Reprocess with client data.
        payload = PurchasePayloadFactory.createForUser(product, productDetails, this.userId);
        // Reached only when createFromPurchase returned null; this payload is built from the
        // product, details and user id alone.
        return purchaseWithPayload(purchase, payload);
    }

    /**
     * Both query helpers attach the purchase to the logged error and rethrow it, so the caller
     * sees the original exception.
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
     * Reserved payloads are checked with PackageVerifyTask, the only path in this class that does
     * not use SignedDataVerifyTask.
     */
    @NonNull
    private IapPurchase purchaseWithReservedPayload(@NonNull BillingPurchase purchase,
                                                    @NonNull ReservedPurchasePayload payload)
            throws IapException {
        return new PackageVerifyTask(this.billingClient, purchase, payload).verify();
    }

    @NonNull
    private IapPurchase purchaseWithPayload(@NonNull BillingPurchase purchase,
                                            @NonNull SignedPurchasePayload payload)
            throws IapException {
        return new SignedDataVerifyTask(this.billingClient, purchase, payload).verify();
    }

    /**
     * Package-private so that subclasses log progress under the same event type and user id.
     */
    void logEvent(@NonNull String message) {
        EventLogger.logEvent(this.billingClient, this.eventType, message, this.userId);
    }

    private void logError(@NonNull IapException error) {
        logPurchaseError(error, null);
    }

    private void logPurchaseError(@NonNull IapException error, @Nullable BillingPurchase purchase) {
        EventLogger.logPurchaseError(this.billingClient, this.eventType, error.getMessage(),
                this.userId, error.getResult(), purchase);
    }
}
