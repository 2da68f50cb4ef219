/*
 * Returns the user's activated purchases from GoogleIapClient and records the outcome under
 * QUERY_ACTIVATED_PURCHASES. The query refuses an empty user ID, and it logs and rethrows any
 * store failure. When at least one purchase comes back, it logs an event whose details hold a JSON
 * list of each purchase's IDs. An empty result is returned without a success event.
 */
package com.pridalio.android.iap.google;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapTask;
import com.pridalio.android.util.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

class QueryActivatedPurchasesTask implements IapTask {
    private static final String LOG_TAG = "QueryActivatedPurchasesTask";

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

    QueryActivatedPurchasesTask(@NonNull GoogleIapClient store, @Nullable String userId) {
        this.store = store;
        this.userId = userId;
    }

    @WorkerThread
    @NonNull
    public List<IapPurchase> query() throws IapException {
        IapLog.d(LOG_TAG, "Execute the activated purchase query task.\n" +
                "userId: " + userId);

        // TextUtils.isEmpty is true for null or zero length, so userId is non-null past this
        // check; the error carries only result code 9.
        if (TextUtils.isEmpty(userId)) {
            IapException error = new IapException(9);
            reportError(error);
            throw error;
        }
        List<IapPurchase> activatedPurchases = fetchActivatedPurchases(userId);

        IapLog.d(LOG_TAG, "Activated purchases query was successful: " + activatedPurchases);
        if (!activatedPurchases.isEmpty()) {
            reportActivatedPurchases("Activated purchases query was successful" +
                    "(" + activatedPurchases.size() + " purchases).", activatedPurchases);
        }
        return activatedPurchases;
    }

    @NonNull
    private List<IapPurchase> fetchActivatedPurchases(@NonNull String userId) throws IapException {
        List<IapPurchase> activatedPurchases;
        try {
            // A failure is written to IapLog and to the event log, then the same exception is
            // rethrown so the caller still sees it.
            activatedPurchases = store.queryActivatedPurchases(userId);
        } catch (IapException e) {
            IapLog.e(LOG_TAG, "Failed to query activated purchases: " + e);
            reportError(e);
            throw e;
        }
        return activatedPurchases;
    }

    private void reportActivatedPurchases(@NonNull String message, @NonNull List<IapPurchase> activatedPurchases) {
        // Each purchase becomes a map of its product and payment IDs, so for example two purchases
        // give a two-element list.
        List<Map> activatedPurchaseList = new ArrayList<>();
        for (IapPurchase activatedPurchase : activatedPurchases) {
            Map<String, String> activatedPurchaseMap = new HashMap<>();
            activatedPurchaseMap.put("productId", activatedPurchase.getProductId());
            activatedPurchaseMap.put("paymentId", activatedPurchase.getPaymentId());

            String originalPaymentId = activatedPurchase.getOriginalPaymentId();
            // originalPaymentId is added only when present, so entries in the list can have
            // different keys.
            if (originalPaymentId != null) {
                activatedPurchaseMap.put("originalPaymentId", originalPaymentId);
            }
            activatedPurchaseList.add(activatedPurchaseMap);
        }

        Map<String, Object> details = new HashMap<>();
        // If JSON conversion fails, the stack trace is printed and details stays empty, but the
        // event is still logged with its message.
        try {
            details.put("activatedPurchases", new Json(activatedPurchaseList).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventLogger.logEventWithDetails(store, "QUERY_ACTIVATED_PURCHASES", message, userId, details);
    }

    private void reportError(@NonNull IapException error) {
        EventLogger.logErrorEvent(store, "QUERY_ACTIVATED_PURCHASES", error.getMessage(), userId, error.getResult());
    }
}
