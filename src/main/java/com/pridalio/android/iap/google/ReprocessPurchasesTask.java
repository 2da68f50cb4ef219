package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseResult;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reprocess purchases tasks class.
 * Reprocesses the purchases of the given sku types, then the legacy purchases.
 */
class ReprocessPurchasesTask extends ReprocessTask {
    private static final String TAG = "ReprocessPurchasesTask";

    @NonNull
    private final List<String> skuTypes;

    /**
     * Constructor.
     *
     * @param billingClient Google IAP Client.
     * @param skuTypes      Product sku types to reprocess purchases.
     * @param userId        User id to reprocess purchases.
     */
    private ReprocessPurchasesTask(@NonNull GoogleIapClient billingClient,
                                   @NonNull List<String> skuTypes,
                                   @NonNull String userId) {
        super(billingClient, "REPROCESS_PURCHASES", userId);
        this.skuTypes = skuTypes;
    }

    /**
     * Constructor.
     *
     * @param billingClient Google IAP Client.
     * @param skuTypes      Product sku types to reprocess purchases.
     * @param userId        User id to reprocess purchases.
     */
    ReprocessPurchasesTask(@NonNull GoogleIapClient billingClient,
                           @NonNull String[] skuTypes,
                           @NonNull String userId) {
        // Arrays.asList wraps the caller's array without copying it, so later writes to that array
        // show up in skuTypes.
        this(billingClient, Arrays.asList(skuTypes), userId);
    }

    /**
     * Constructor.
     *
     * @param billingClient Google IAP Client.
     * @param skuType       Product sku type to reprocess purchases.
     * @param userId        User id to reprocess purchases.
     */
    ReprocessPurchasesTask(@NonNull GoogleIapClient billingClient,
                           @NonNull String skuType,
                           @NonNull String userId) {
        // singletonList is immutable and holds exactly one sku type.
        this(billingClient, Collections.singletonList(skuType), userId);
    }

    /**
     * Execute request for reprocessing purchases.
     *
     * @return List of reprocess purchase result.
     * @throws IapException Throws when an error occurs.
     */
    @Override
    @NonNull
    @WorkerThread
    public Object execute() throws IapException {
        return reprocessPurchases();
    }

    /**
     * Reprocess purchases synchronously.
     *
     * @return List of reprocess purchase result.
     * @throws IapException Throws when an error occurs.
     */
    @NonNull
    @WorkerThread
    public List<IapPurchaseResult> reprocessPurchases() throws IapException {
        // A failure to query one sku type's purchases propagates and ends the whole run, including
        // the legacy step. A failure on a single purchase only becomes a failed result.
        IapLog.d(TAG, "Execute the purchases reprocessing task."
            + "\nskuTypes: " + this.skuTypes);
        List<IapPurchaseResult> reprocessResults = new ArrayList<>();
        for (String skuType : this.skuTypes) {
            IapLog.d(TAG, "Start to reprocess purchases(" + skuType + ")");
            List<BillingPurchase> purchases = queryPurchases(skuType);
            // The event is logged only when this sku type has purchases.
            if (!purchases.isEmpty()) {
                logEvent("Reprocess purchases(skuType: " + skuType
                    + ", " + purchases.size() + " purchases).");
            }
            for (BillingPurchase purchase : purchases) {
                IapLog.d(TAG, "Purchase: " + purchase);
                IapPurchaseResult reprocessResult;
                // This purchase's exception becomes a failed result, and the loop continues.
                try {
                    IapPurchase reprocessedPurchase = reprocessPurchase(purchase);
                    reprocessResult = new IapPurchaseResult(IapResult.newSuccess(),
                            reprocessedPurchase);
                } catch (IapException e) {
                    IapLog.e(TAG, "Failed to reprocess purchase: " + e);
                    reprocessResult = new IapPurchaseResult(e);
                }
                reprocessResults.add(reprocessResult);
            }
        }
        // Legacy purchases run last, with the same client and user id. Their results are appended
        // after those of all sku types, and this step does not throw.
        List<IapPurchaseResult> legacyReprocessResults =
                new ReprocessLegacyPurchasesTask(getBillingClient(),
                        getUserId()).reprocessLegacyPurchases();
        reprocessResults.addAll(legacyReprocessResults);
        IapLog.d(TAG, "Purchases reprocessing task finished: " + reprocessResults);
        return reprocessResults;
    }
}
