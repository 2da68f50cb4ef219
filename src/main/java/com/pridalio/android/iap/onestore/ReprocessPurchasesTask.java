package com.pridalio.android.iap.onestore;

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
import com.pridalio.android.iap.onestore.auth.UserToken;
import com.pridalio.android.iap.onestore.client.api.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reprocesses the purchases of the given product types, followed by the legacy purchases.
 */
class ReprocessPurchasesTask implements IapTask {
    private static final String TAG = "ReprocessPurchasesTask";

    /**
     * The API client.
     */
    @NonNull
    private final OneStoreAdapter apiClient;

    /**
     * The product types to reprocess.
     */
    @NonNull
    private final List<String> productTypes;

    /**
     * The user ID.
     */
    @NonNull
    private final String userId;

    @Override
    @NonNull
    @WorkerThread
    public Object execute() throws IapException {
        return reprocessPurchases();
    }

    /**
     * Creates a new instance.
     *
     * @param apiClient    the API client
     * @param productTypes a list of product types
     * @param userId       the user ID
     */
    private ReprocessPurchasesTask(@NonNull OneStoreAdapter apiClient,
                                   @NonNull List<String> productTypes,
                                   @NonNull String userId) {
        this.apiClient = apiClient;
        this.productTypes = productTypes;
        this.userId = userId;
    }

    /**
     * Creates a new instance.
     *
     * @param apiClient    the API client
     * @param productTypes a list of product types
     * @param userId       the user ID
     */
    ReprocessPurchasesTask(@NonNull OneStoreAdapter apiClient,
                           @NonNull String[] productTypes,
                           @NonNull String userId) {
        // Arrays.asList returns a fixed-size list backed by the caller's array. Later writes to
        // that array show through in productTypes.
        this(apiClient, Arrays.asList(productTypes), userId);
    }

    /**
     * Creates a new instance.
     *
     * @param apiClient   the API client
     * @param productType the product type
     * @param userId      the user ID
     */
    ReprocessPurchasesTask(@NonNull OneStoreAdapter apiClient,
                                   @NonNull String productType,
                                   @NonNull String userId) {
        // A single type is wrapped in an immutable one-element list.
        this(apiClient, Collections.singletonList(productType), userId);
    }

    /**
     * Reprocesses purchases.
     *
     * @return a list of purchase processing results.
     */
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> reprocessPurchases() throws IapException {
        IapLog.d(TAG, "Execute the purchases reprocessing task."
                + "\nuserId: " + userId
                + "\nproductTypes: " + productTypes);

        // Results hold the purchases of each type in the order of productTypes. The legacy results
        // are appended last.
        final List<IapPurchaseResult> results = new ArrayList<>();
        // If querying one type fails, the exception leaves this method. Results already collected
        // for earlier types are dropped, and legacy purchases are not reprocessed.
        for (String productType : productTypes) {
            IapLog.d(TAG, "Start to reprocess purchases(" + productType + ")");

            // Queries the purchases
            final List<OneStorePurchase> purchases = queryPurchases(productType);
            // The event is logged only when the type has purchases.
            if (!purchases.isEmpty()) {
                logEvent("Reprocess purchases (productType: " + productType
                        + ", " + purchases.size() + " purchases).");
            }

            // Reprocesses the purchases
            for (OneStorePurchase purchase : purchases) {
                IapLog.d(TAG, "Purchase: " + purchase);
                IapPurchaseResult result;
                // A failed purchase becomes a failed result, and the loop goes on with the next
                // one.
                try {
                    final IapPurchase iapPurchase = reprocessPurchase(purchase);
                    result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
                } catch (IapException e) {
                    result = new IapPurchaseResult(e);
                }

                results.add(result);
            }
        }


        // Reprocesses legacy purchases
        results.addAll(new ReprocessLegacyPurchasesTask(apiClient, userId).reprocessLegacyPurchases());

        IapLog.d(TAG, "Purchases reprocessing task finished: " + results);
        return results;
    }


    /**
     * Queries the purchases of a product type.
     *
     * @param productType the product type
     * @return a list of purchases
     * @throws IapException if a problem occurred to load the purchases
     */
    @NonNull
    private List<OneStorePurchase> queryPurchases(@NonNull String productType)
            throws IapException {
        try {
            return apiClient.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logError(e);
            throw e;
        }
    }

    /**
     * Reprocesses a purchase.
     *
     * @return the purchase
     * @throws IapException if a problem occurs in the reprocessing of the purchase
     */
    @NonNull
    private IapPurchase reprocessPurchase(@NonNull OneStorePurchase purchase)
            throws IapException {
        // Lookup order: reserved payload, then stored PurchaseInfo, then user token, then a fresh
        // product lookup. The first match decides the path.
        ReservedPurchasePayload reservedPurchasePayload = PurchaseLookup.findReservedPayload(purchase);
        if (reservedPurchasePayload != null) {
            return purchaseReserved(purchase, userId, reservedPurchasePayload);
        } else {
            PurchaseInfo purchaseInfo = PurchaseLookup.findPurchaseInfo(purchase);
            if (purchaseInfo != null) {
                // A stored PurchaseInfo needs no product queries. The processor checks its user ID
                // itself.
                return purchase(purchase, userId, purchaseInfo);
            } else {
                UserToken userToken = PurchaseLookup.findUserToken(purchase);
                if (userToken != null) {
                    // A token from another user fails with code 6 before any product query is
                    // made.
                    if (!userToken.checkUid(userId)) {
                        final IapException e = new IapException(6, "Purchase made with another user ID.");
                        logError(e, purchase);
                        throw e;
                    }
                    final IapProduct product = queryProduct(purchase);
                    final PurchaseInfo createdPurchaseInfo = PurchaseLookup.createPurchaseInfo(
                            product, queryProductDetails(product.getProductType(), purchase), userId);

                    return purchase(purchase, userId, createdPurchaseInfo);
                }
            }
        }
        // Reached when there is no payload, no PurchaseInfo and no token. The purchase is then
        // processed as the current user's.
        final IapProduct product = queryProduct(purchase);
        final PurchaseInfo createdPurchaseInfo = PurchaseLookup.createPurchaseInfo(
                product, queryProductDetails(product.getProductType(), purchase), userId);

        return purchase(purchase, userId, createdPurchaseInfo);
    }

    /**
     * Queries the product queried in the app.
     *
     * @param purchase the purchase
     * @return an {@link IapProduct}
     * @throws IapException if a problem occurs in the request
     */
    @NonNull
    private IapProduct queryProduct(@NonNull OneStorePurchase purchase)
            throws IapException {
        try {
            return apiClient.getProduct(purchase.getProductId(), false);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logError(e, purchase);
            throw e;
        }
    }

    /**
     * Queries the ONE store details of the product.
     *
     * @param productType the product type
     * @param purchase    the purchase
     * @return an {@link OneStoreProductDetails}
     * @throws IapException if a problem occurs in the request
     */
    @NonNull
    private OneStoreProductDetails queryProductDetails(@NonNull String productType,
                                                       @NonNull OneStorePurchase purchase)
            throws IapException {
        try {
            return apiClient.getOneStoreProduct(
                    OneStoreAdapter.toOneStoreProductType(productType), purchase.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details." + e);
            logError(e, purchase);
            throw e;
        }
    }

    /**
     * Processes the purchases made by reserved purchase.
     *
     * @param purchase the purchase
     * @param userId   the user ID
     * @param payload  the reserved purchase payload
     * @return an {@link IapPurchase}
     * @throws IapException if a problem occurred during the purchase processing
     */
    @NonNull
    private IapPurchase purchaseReserved(@NonNull OneStorePurchase purchase, @NonNull String userId,
                                         @NonNull ReservedPurchasePayload payload) throws IapException {
        return new ReservedPurchaseProcessor(apiClient, purchase, userId, payload).process();
    }

    /**
     * Processes purchases without reserved purchase.
     *
     * @param purchase     the purchase
     * @param userId       the user ID of the purchase
     * @param purchaseInfo the purchase information
     * @return an {@link IapPurchase}
     * @throws IapException if a problem occurred during the purchase processing
     */
    @NonNull
    private IapPurchase purchase(@NonNull OneStorePurchase purchase, @NonNull String userId,
                                  @NonNull PurchaseInfo purchaseInfo) throws IapException {
        return new PurchaseInfoProcessor(apiClient, purchase, userId, purchaseInfo).process();
    }

    /**
     * Logs the specified string into Event Logger.
     *
     * @param message a message
     */
    private void logEvent(@NonNull String message) {
        EventLogger.logEvent(apiClient, "REPROCESS_PURCHASES", message, userId);
    }

    /**
     * Logs the specified exception into Event Logger.
     *
     * @param exception an exception
     */
    private void logError(@NonNull IapException exception) {
        // A failed purchase query belongs to no single purchase, so the event is sent without one.
        logError(exception, null);
    }

    /**
     * Logs the specified exception into Event Logger.
     *
     * @param exception an exception
     * @param purchase  a ONE store purchase
     */
    private void logError(@NonNull IapException exception, @Nullable OneStorePurchase purchase) {
        EventLogger.logEvent(apiClient, "REPROCESS_PURCHASES", exception.getMessage(), userId,
                exception.getResult(), purchase);
    }
}
