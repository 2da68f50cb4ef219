package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;

import java.util.List;

/**
 * Reprocess purchase task class.
 * Reprocesses the purchases of one sku.
 */
public class ReprocessPurchaseTask extends ReprocessTask {
    private static final String TAG = "ReprocessPurchaseTask";

    @NonNull
    private final String skuType;
    @NonNull
    private final String sku;

    /**
     * Constructor.
     *
     * @param billingClient Google IAP Client.
     * @param skuType       Product sku type to reprocess purchase.
     * @param sku           Sku to reprocess purchase.
     * @param userId        User id to reprocess purchase.
     */
    ReprocessPurchaseTask(@NonNull GoogleIapClient billingClient,
                          @NonNull String skuType, @NonNull String sku, @NonNull String userId) {
        super(billingClient, "REPROCESS_PURCHASE", userId);
        this.skuType = skuType;
        this.sku = sku;
    }

    /**
     * Execute request for reprocessing purchase.
     *
     * @return No return object. Return null.
     * @throws IapException Throws when an error occurs.
     */
    @Override
    @NonNull
    @WorkerThread
    public Object execute() throws IapException {
        return reprocessPurchase();
    }

    /**
     * Reprocess purchase synchronously.
     *
     * @return No return object. Return null.
     * @throws IapException Throws when an error occurs.
     */
    @NonNull
    @WorkerThread
    public Void reprocessPurchase() throws IapException {
        IapLog.d(TAG, "Execute the purchase reprocessing task."
            + "\nskuType: " + skuType
            + "\nsku: " + sku);

        IapPurchase reprocessedPurchase = null;
        // A failure to query purchases propagates out of this method.
        List<BillingPurchase> purchases = queryPurchases(skuType);
        for (BillingPurchase purchase : purchases) {
            IapLog.d(TAG, "Purchase: " + purchase);
            // Only purchases of this sku are reprocessed, and others of the same sku type are
            // skipped. A reprocessing failure propagates and stops the loop, so later matching
            // purchases are not tried.
            if (this.sku.equals(purchase.getSku())) {
                logEvent("Reprocess purchase (skuType: " + skuType + ", sku: " + sku + ").");
                reprocessedPurchase = reprocessPurchase(purchase);
            }
        }
        // reprocessedPurchase holds only the last matching purchase and is used only in this log.
        // The method always returns null.
        IapLog.d(TAG, "Purchase reprocessing task finished: " + reprocessedPurchase);
        return null;
    }
}
