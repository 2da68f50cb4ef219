/*
 * Checks that a user may start buying one product and returns that product's store details. The
 * user ID must be present, and the product fetched from GoogleIapClient must be activated and of a
 * supported type. For subscription products it scans existing subscription purchases of the same
 * product and refuses if one has no readable owner or belongs to another user. Otherwise it
 * reprocesses that product's subscription purchases before the details query. Every failure is
 * logged under PREPARE_PURCHASE and then thrown as an IapException.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.util.TextUtil;

import java.util.List;

class PreparePurchaseTask implements IapTask {
    private static final String LOG_TAG = "PreparePurchaseTask";

    @NonNull
    private final GoogleIapClient store;
    @NonNull
    private final String productId;
    @Nullable
    private final String userId;

    @Override
    @WorkerThread
    @NonNull
    public Object execute() throws IapException {
        return prepare();
    }

    PreparePurchaseTask(@NonNull GoogleIapClient store, @NonNull String productId, @Nullable String userId) {
        this.store = store;
        this.productId = productId;
        this.userId = userId;
    }

    @WorkerThread
    @NonNull
    public IapProductDetails prepare() throws IapException {
        IapLog.d(LOG_TAG, "Execute the purchase preparation task.\n" +
                "productId: " + productId + "\n" +
                "userId: " + userId);
        logStatus("Prepare purchase flow(" + productId + ").");

        // An empty user ID fails with result code 9 before any store query is made.
        if (TextUtil.isEmpty(userId)) {
            IapException error = new IapException(9, "User ID is not registered.");
            logError(error);
            throw error;
        }

        IapProduct product = validateProduct(productId);
        // Only the two subscription kinds need the ownership scan; other supported types go
        // straight to the details query.
        if (GoogleIapClient.isAutoRenewableSubscription(product) || GoogleIapClient.isConsumableSubscription(product)) {
            List<BillingPurchase> purchases = querySubscriptions("subs");
            for (BillingPurchase purchase : purchases) {
                // Purchases of other products are skipped, so only a purchase with this exact
                // product ID can block the flow.
                if (!product.getProductId().equals(purchase.getProductId())) {
                    continue;
                }

                String ownerId = extractOwnerId(purchase);
                // A payload that matches neither format leaves no owner to compare, so the
                // purchase is treated as already owned and fails with code 7.
                if (ownerId == null) {
                    IapException error = new IapException(7,
                            "Failure to purchase since product is already owned.");
                    logErrorForProduct(error, product);
                    throw error;
                }

                // A purchase owned by this same user passes, so the loop ends early only by
                // throwing; for example, owner "u2" against userId "u1" throws, while owner "u1"
                // continues.
                if (!userId.equals(ownerId)) {
                    IapException error = new IapException(7,
                            String.format("Failure to purchase since product is already another user(\"%s\") owned.", ownerId));
                    logErrorForProduct(error, product);
                    throw error;
                }
            }
            // Reached only when every matching subscription purchase belongs to this user, or when
            // there is none.
            new ReprocessPurchaseTask(store, "subs", productId, userId).reprocessPurchase();
        }

        return GoogleIapClient.createProductDetails(product, queryProductDetails(product));
    }

    @NonNull
    private IapProduct validateProduct(@NonNull String productId) throws IapException {
        // An IapException from this lookup propagates without being logged here; only the two
        // checks below log before throwing.
        IapProduct product = store.queryProduct(productId, false);
        // Deactivation is checked before the product type, so a product that fails both reports
        // deactivation; both checks use code 4.
        if (!product.isActivated()) {
            IapException error = new IapException(4,
                    String.format("Product(\"%s\") is deactivated.", productId));
            logErrorForProduct(error, product);
            throw error;
        }

        if (!GoogleIapClient.isSupportedProductType(product.getProductType())) {
            IapException error = new IapException(4,
                    String.format("Product type(\"%s\") is not supported.", product.getProductType()));
            logErrorForProduct(error, product);
            throw error;
        }

        return product;
    }

    @NonNull
    private BillingProductDetails queryProductDetails(@NonNull IapProduct product) throws IapException {
        try {
            // The SKU type comes from the product's own type, so the details query asks the store
            // for the matching category.
            return store.queryProductDetails(
                    GoogleIapClient.toSkuType(product.getProductType()),
                    product.getProductId());
        } catch (IapException e) {
            logErrorForProduct(e, product);
            throw e;
        }
    }

    @NonNull
    private List<BillingPurchase> querySubscriptions(@NonNull String skuType) throws IapException {
        try {
            return store.queryPurchases(skuType);
        } catch (IapException e) {
            logError(e);
            throw e;
        }
    }

    @Nullable
    private static String extractOwnerId(@NonNull BillingPurchase purchase) {
        // The reserved payload format is tried first; the non-reserved parser runs only when that
        // returns null.
        ReservedPurchasePayload reservedPurchasePayload = PurchasePayloadFactory.parseReservedPayload(purchase);
        if (reservedPurchasePayload != null) {
            return reservedPurchasePayload.getUserId();
        } else {
            NonReservedPurchasePayload nonReservedPurchasePayload = PurchasePayloadFactory.parseNonReservedPayload(purchase);
            if (nonReservedPurchasePayload != null) {
                return nonReservedPurchasePayload.getUserId();
            } else {
                return null;
            }
        }
    }

    private void logStatus(@NonNull String message) {
        EventLogger.logEvent(store, "PREPARE_PURCHASE", message, userId);
    }

    private void logError(@NonNull IapException error) {
        logErrorForProduct(error, null);
    }

    private void logErrorForProduct(@NonNull IapException error, @Nullable IapProduct product) {
        EventLogger.logProductErrorEvent(store, "PREPARE_PURCHASE", error.getMessage(), userId, error.getResult(), product);
    }
}
