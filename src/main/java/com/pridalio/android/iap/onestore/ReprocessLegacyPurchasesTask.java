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
import com.pridalio.android.iap.onestore.auth.LegacyPurchaseStore;
import com.pridalio.android.iap.onestore.auth.UserToken;
import com.pridalio.android.iap.onestore.client.api.OneStoreProductDetails;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reprocesses the legacy purchases stored in the {@link LegacyPurchaseStore}.<br>
 * A legacy purchase is deleted from the store once it has been processed successfully.
 */
public class ReprocessLegacyPurchasesTask implements IapTask {
    /**
     * Tag for IapLog output only. The event logger uses the category "REPROCESS_LEGACY_PURCHASES".
     */
    private static final String TAG = "ReprocessLegacyPurchasesTask";

    /**
     * The API client.
     */
    @NonNull
    private final OneStoreAdapter apiClient;

    /**
     * The user ID.
     */
    @NonNull
    private final String userId;

    /**
     * The {@link LegacyPurchaseStore}.
     */
    @NonNull
    private final LegacyPurchaseStore legacyPurchaseStore;

    @Override
    @NonNull
    @WorkerThread
    public Object execute() throws IapException {
        // Returns the list of per-record results. Failures of single records are inside the list,
        // not thrown.
        return reprocessLegacyPurchases();
    }

    /**
     * Creates a new instance.
     *
     * @param apiClient the API client
     * @param userId    the user ID
     */
    ReprocessLegacyPurchasesTask(@NonNull OneStoreAdapter apiClient, @NonNull String userId) {
        this.apiClient = apiClient;
        this.userId = userId;

        // The store is opened on the API client's context, so each task instance reads through its
        // own store object.
        legacyPurchaseStore = new LegacyPurchaseStore(this.apiClient.getContext());
    }

    /**
     * Reprocesses legacy purchases.
     *
     * @return a list of purchase processing results.
     */
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> reprocessLegacyPurchases() {
        IapLog.d(TAG, "Execute the legacy purchases reprocessing task."
                + "\nuserId: " + userId);

        // Always a list here: a null from the store becomes an empty list.
        final List<LegacyPurchaseStore.Record> legacyPurchases = loadLegacyPurchases();
        IapLog.d(TAG, legacyPurchases.size() + " legacy purchases exist.");

        // No event is logged for an empty store, so the event log only shows runs that had work to
        // do.
        if (!legacyPurchases.isEmpty()) {
            logEvent("Reprocess legacy purchases("
                    + legacyPurchases.size() + " purchases).");
        }

        final List<IapPurchaseResult> results = new ArrayList<>();

        for (final LegacyPurchaseStore.Record record : legacyPurchases) {
            final OneStorePurchase purchase = record.getPurchase();
            IapLog.d(TAG, "Legacy purchase: " + purchase);

            IapPurchaseResult result;
            // Only IapException is turned into a failed result, so one bad record does not stop
            // the loop. Any other exception ends the whole run.
            try {
                final IapPurchase iapPurchase = reprocessLegacyPurchase(purchase);
                result = new IapPurchaseResult(IapResult.newSuccess(), iapPurchase);
            } catch (IapException e) {
                result = new IapPurchaseResult(e);
            }
            // Only successful records are deleted. Failed ones stay in the store and are tried
            // again on the next run.
            if (result.isSuccess()) {
                final String id = record.getId();
                IapLog.d(TAG, "Delete the legacy purchase(" + id + ") in the database.");
                logEvent("Delete the legacy purchase("
                        + id + ") in the database.");

                // Deletion happens before the result is added. The results keep the order returned
                // by the store.
                deleteLegacyPurchase(id);
            }

            results.add(result);
        }

        IapLog.d(TAG, "Legacy purchases reprocessing task finished: " + results);
        return results;
    }

    /**
     * Reprocesses the legacy purchase.
     *
     * @param purchase the purchase
     * @return an {@link IapPurchase}
     * @throws IapException if a problem occurs in the reprocessing of the legacy purchase
     */
    private IapPurchase reprocessLegacyPurchase(@NonNull OneStorePurchase purchase)
            throws IapException {
        // A user token only adds an ownership check. With or without it, the product lookup and
        // processing below are the same.
        UserToken userToken = PurchaseLookup.findUserToken(purchase);
        if (userToken != null) {
            // A token from another user fails with code 6. The record stays in the store.
            if (!userToken.checkUid(userId)) {
                final IapException e = new IapException(6, "Purchase made with another user ID.");
                logError(e, purchase);
                throw e;
            }
            // The product type from this query selects the store product details. A failure in
            // either query is logged with the purchase and rethrown.
            final IapProduct product = queryProduct(purchase);
            final PurchaseInfo purchaseInfo = PurchaseLookup.createPurchaseInfo(
                    product, queryProductDetails(product.getProductType(), purchase), userId);

            return purchase(purchase, userId, purchaseInfo);
        } else {
            final IapProduct product = queryProduct(purchase);
            final PurchaseInfo purchaseInfo = PurchaseLookup.createPurchaseInfo(
                    product, queryProductDetails(product.getProductType(), purchase), userId);

            return purchase(purchase, userId, purchaseInfo);
        }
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
     * Loads a list of legacy purchases.
     *
     * @return a list of legacy purchases
     */
    @NonNull
    private List<LegacyPurchaseStore.Record> loadLegacyPurchases() {
        final List<LegacyPurchaseStore.Record> legacyPurchases = legacyPurchaseStore.loadAll();

        // Turns a null from loadAll into an empty list, so callers can iterate without a null
        // check.
        return legacyPurchases == null ? new ArrayList<LegacyPurchaseStore.Record>() : legacyPurchases;
    }

    /**
     * Deletes a legacy purchase from the {@link LegacyPurchaseStore}.
     *
     * @param id the ID of the purchase
     */
    private void deleteLegacyPurchase(@NonNull String id) {
        legacyPurchaseStore.delete(id);
    }

    /**
     * Logs the specified string into Event Logger.
     *
     * @param message a message
     */
    private void logEvent(@NonNull String message) {
        EventLogger.logEvent(apiClient, "REPROCESS_LEGACY_PURCHASES", message, userId);
    }

    /**
     * Logs the specified exception into Event Logger.
     *
     * @param exception an exception
     * @param purchase  a ONE store purchase
     */
    private void logError(@NonNull IapException exception, @Nullable OneStorePurchase purchase) {
        // Error events carry the result and the purchase, unlike logEvent.
        EventLogger.logEvent(apiClient, "REPROCESS_LEGACY_PURCHASES", exception.getMessage(), userId,
                exception.getResult(), purchase);
    }
}
