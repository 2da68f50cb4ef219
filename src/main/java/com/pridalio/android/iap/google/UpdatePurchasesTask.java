/*
 * Processes the purchases delivered with a billing update and returns one IapPurchaseResult per
 * purchase. The response code is checked first: zero counts as success, while any other code is
 * mapped by BillingErrorMapper, logged, and returned as a single failed result without looking at
 * the purchases. Each purchase is then verified through PackageVerifyTask when it carries a
 * reserved payload. Otherwise it goes through SignedDataVerifyTask with a payload built for the
 * user id from the queried product and its details. A failure on one purchase becomes its failed
 * result, and the rest are still processed.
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
import com.pridalio.android.iap.google.response.BillingErrorMapper;
import com.pridalio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Updated purchase tasks class.
 * Processes the purchases delivered with a purchases update.
 */
class UpdatePurchasesTask implements IapTask {
    private static final String TAG = "UpdatePurchasesTask";

    @NonNull
    private final GoogleIapClient billingClient;
    /**
     * May be null. It is needed only for purchases that carry no reserved payload, and such
     * purchases fail without it.
     */
    @Nullable
    private final String userId;
    /**
     * Zero is treated as success; any other value ends the task before the purchases are read.
     */
    private final int billingResponse;
    @Nullable
    private final List<BillingPurchase> purchases;

    /**
     * Constructor.
     *
     * @param billingClient   Google IAP Client.
     * @param userId          User id to purchase product.
     * @param billingResponse Result from the purchases updating request.
     * @param purchases       Updated purchases.
     */
    UpdatePurchasesTask(@NonNull GoogleIapClient billingClient,
                        @Nullable String userId, int billingResponse,
                        @Nullable List<BillingPurchase> purchases) {
        this.billingClient = billingClient;
        this.userId = userId;
        this.billingResponse = billingResponse;
        this.purchases = purchases;
    }

    /**
     * Execute request for updating purchases.
     *
     * @return List of updates purchase result.
     * @throws IapException Throws when an error occurs.
     */
    @Override
    @NonNull
    @WorkerThread
    public Object execute() throws IapException {
        return updatePurchases();
    }

    /**
     * Update purchases synchronously.
     *
     * @return List of updates purchase result.
     */
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> updatePurchases() {
        IapLog.d(TAG, "Execute the purchases updating task."
            + "\nuserId: " + this.userId
            + "\nbillingResponse: " + this.billingResponse
            + "\npurchases: " + this.purchases);
        // Logged before the response code is checked, so failed updates still leave an event; a
        // null purchase list counts as zero.
        logEvent("Update purchase(responseCode: " + this.billingResponse + ", "
            + (this.purchases != null ? this.purchases.size() : 0) + " purchases).");

        List<IapPurchaseResult> results = new ArrayList<>();

        IapResult resultFromResponseCode =
                resultFromCode(this.billingResponse);
        // On failure the list holds exactly one result, the mapped error, no matter how many
        // purchases were delivered.
        if (resultFromResponseCode.isFailure()) {
            results.add(new IapPurchaseResult(resultFromResponseCode));
            return results;
        }

        IapPurchaseResult purchaseResult;
        // A null list with a success code gives an empty result list.
        if (this.purchases != null) {
            for (BillingPurchase purchase : this.purchases) {
                IapLog.d(TAG, "Updated purchase: " + purchase);
                // Catching per purchase keeps one failing purchase from stopping the others, so
                // updatePurchases never throws IapException.
                try {
                    IapPurchase updatedPurchase = updatePurchase(purchase);
                    purchaseResult = new IapPurchaseResult(IapResult.newSuccess(), updatedPurchase);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to purchase: " + e);
                    purchaseResult = new IapPurchaseResult(e);
                }
                results.add(purchaseResult);
            }
        }
        IapLog.d(TAG, "Purchases updating task finished: " + results);
        return results;
    }

    /**
     * A reserved payload is preferred. Otherwise a payload is built from the product, details and
     * user id, without looking for any other payload in the purchase.
     */
    @NonNull
    private IapPurchase updatePurchase(@NonNull BillingPurchase purchase) throws IapException {
        // Update with reserved purchase data.
        ReservedPurchasePayload reservedPayload =
                PurchasePayloadFactory.parseReservedPayload(purchase);
        if (reservedPayload != null) {
            return purchaseWithReservedPayload(purchase, reservedPayload);
        }
        // Reached only when no reserved payload was parsed. Without a usable user id no payload
        // can be built, so the purchase fails before any product query is made.
        IapLog.i(TAG, "DeveloperPayload of purchase is null.");
        // Update with client data.
        if (TextUtil.isEmpty(this.userId)) {
            IapLog.i(TAG, "User id is null or empty.");
            IapResult unknownError = new IapResult(9);
            // The error is logged here and then thrown, so the loop in updatePurchases records it
            // as this purchase's failed result.
            logResultError(unknownError);
            throw new IapException(unknownError);
        }
        IapProduct product = queryProduct(purchase.getSku());
        // Both queries use the purchase's sku, and the product type from the first query is
        // converted with toSkuType for the second.
        BillingProductDetails details = queryProductDetails(product.getProductType(), purchase.getSku());
        SignedPurchasePayload payload =
                PurchasePayloadFactory.createForUser(product, details, this.userId);
        return purchaseWithPayload(purchase, payload);
    }

    @NonNull
    private IapResult resultFromCode(int responseCode) {
        // Example: code 0 returns the success result without logging. A nonzero code is replaced
        // by the result BillingErrorMapper gives for it, and that result is logged at once.
        IapResult result = IapResult.newSuccess();
        if (responseCode != 0) {
            result = BillingErrorMapper.fromResponseCode(responseCode);
            logResultError(result);
        }
        return result;
    }

    /**
     * Query errors are logged without the purchase attached and rethrown to updatePurchase.
     */
    @NonNull
    private IapProduct queryProduct(@NonNull String productSku) throws IapException {
        try {
            return this.billingClient.queryProduct(productSku, false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logError(e);
            throw e;
        }
    }

    @NonNull
    private BillingProductDetails queryProductDetails(@NonNull String productType,
                                                      @NonNull String productSku)
            throws IapException {
        try {
            return this.billingClient.queryProductDetails(GoogleIapClient.toSkuType(productType), productSku);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            logError(e);
            throw e;
        }
    }

    /**
     * Both verify helpers log the failure and rethrow it unchanged; they record no event.
     */
    @NonNull
    private IapPurchase purchaseWithReservedPayload(@NonNull BillingPurchase purchase,
                                                    @NonNull ReservedPurchasePayload payload)
            throws IapException {
        try {
            return new PackageVerifyTask(this.billingClient, purchase, payload).verify();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    @NonNull
    private IapPurchase purchaseWithPayload(@NonNull BillingPurchase purchase,
                                            @NonNull SignedPurchasePayload payload)
            throws IapException {
        try {
            return new SignedDataVerifyTask(this.billingClient, purchase, payload).verify();
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to purchase: " + e);
            throw e;
        }
    }

    private void logEvent(@NonNull String message) {
        EventLogger.logEvent(this.billingClient,
                "UPDATE_PURCHASES", message, this.userId);
    }

    /**
     * Wraps the result in an IapException so the same purchase error logger can be reused.
     */
    private void logResultError(@NonNull IapResult error) {
        logPurchaseError(new IapException(error), null);
    }

    private void logError(@NonNull IapException error) {
        logPurchaseError(error, null);
    }

    private void logPurchaseError(@NonNull IapException error,
                                  @Nullable BillingPurchase purchase) {
        EventLogger.logPurchaseError(this.billingClient,
                "UPDATE_PURCHASES", error.getMessage(), this.userId,
                error.getResult(), purchase);
    }
}
