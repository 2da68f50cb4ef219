/*
 * Returns the user's consumable purchases after first reprocessing the user's in-app purchases
 * through ReprocessPurchasesTask. Both steps use the same GoogleIapClient. Reprocessing must
 * finish before the consumable query, and an exception from it ends the query without a fetch. An
 * empty user ID or a store failure is logged under QUERY_CONSUMABLE_PURCHASES and rethrown. A
 * non-empty result is logged as an event listing each purchase's product and payment IDs.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryConsumablePurchasesTask implements IapTask {
    private static final String LOG_TAG = "QueryConsumablePurchasesTask";

    @NonNull
    private final GoogleIapClient store;
    @Nullable
    private final String userId;

    @Override
    @WorkerThread
    @NonNull
    public Object execute() throws IapException {
        return query();
    }

    QueryConsumablePurchasesTask(@NonNull GoogleIapClient store, @Nullable String userId) {
        this.store = store;
        this.userId = userId;
    }

    @WorkerThread
    @NonNull
    public List<IapPurchase> query() throws IapException {
        IapLog.d(LOG_TAG, "Execute the consumable purchases query task.\n" +
                "userId: " + userId);

        // The empty check runs before reprocessing, so no store work happens for a missing user;
        // the error carries result code 9.
        if (TextUtil.isEmpty(userId)) {
            IapException error = new IapException(9);
            reportError(error);
            throw error;
        }
        // Reprocessing is limited to the "inapp" SKU type for this user.
        ReprocessPurchasesTask reprocessPurchasesTask = new ReprocessPurchasesTask(store, "inapp", userId);
        reprocessPurchasesTask.reprocessPurchases();

        List<IapPurchase> consumablePurchases = fetchConsumablePurchases(userId);

        IapLog.d(LOG_TAG, "Consumable purchases query was successful: " + consumablePurchases);
        // A result of size zero skips the event and is returned as it is.
        if (!consumablePurchases.isEmpty()) {
            reportConsumablePurchases("Consumable purchases query was successful" +
                    "(" + consumablePurchases.size() + " purchases).", consumablePurchases);
        }
        return consumablePurchases;
    }

    @NonNull
    private List<IapPurchase> fetchConsumablePurchases(@NonNull String userId) throws IapException {
        List<IapPurchase> consumablePurchases;
        try {
            // A failure is written to IapLog and to the event log, then rethrown unchanged.
            consumablePurchases = store.queryConsumablePurchases(userId);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query consumable purchases: " + e);
            reportError(e);
            throw e;
        }
        return consumablePurchases;
    }

    private void reportConsumablePurchases(@NonNull String message, @NonNull List<IapPurchase> consumablePurchases) {
        List<Map> consumablePurchasesList = new ArrayList<>();
        for (IapPurchase consumablePurchase : consumablePurchases) {
            // Each entry holds only the productId and paymentId keys.
            Map<String, String> consumablePurchaseMap = new HashMap<>();
            consumablePurchaseMap.put("productId", consumablePurchase.getProductId());
            consumablePurchaseMap.put("paymentId", consumablePurchase.getPaymentId());
            consumablePurchasesList.add(consumablePurchaseMap);
        }

        Map<String, Object> details = new HashMap<>();
        // A JSONException leaves details empty after the stack trace is printed; the event is
        // logged either way.
        try {
            details.put("consumablePurchases", new Json(consumablePurchasesList).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.logEventWithDetails(store, "QUERY_CONSUMABLE_PURCHASES", message, userId, details);
    }

    private void reportError(@NonNull IapException error) {
        EventLogger.logErrorEvent(store, "QUERY_CONSUMABLE_PURCHASES", error.getMessage(), userId, error.getResult());
    }
}
