/*
 * Turns ONE store purchase events into audit log entries. The public overloads pick the level,
 * INFO for a plain event and ERROR for one with a result, and the shared log method builds the
 * field map and sends it through AuditLogger with the adapter's context. The app key and store
 * code always come from the adapter, so every entry names the client that raised it.
 */
package com.pridalio.android.iap.onestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.ttba.AuditLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the ONE store purchase events as audit logs: the action, the user and, for an error, its
 * result and the purchase or product.
 */
final class EventLogger {
    private static final String TAG = "toast-iap";

    private EventLogger() {
    }

    static void logEvent(@NonNull OneStoreAdapter apiClient, @NonNull String action,
                         @NonNull String message, @Nullable String userId) {
        log(apiClient, LogLevel.INFO, action, message, userId, null, null);
    }

    static void logEvent(@NonNull OneStoreAdapter apiClient, @NonNull String action,
                         @NonNull String message, @Nullable String userId,
                         @NonNull IapResult result, @Nullable OneStorePurchase purchase) {
        log(apiClient, LogLevel.ERROR, action, message, userId, result, purchase);
    }

    /**
     * The overload is chosen by the static type of the last argument, so a bare null literal there
     * is ambiguous between purchase and product and needs a cast.
     */
    static void logEvent(@NonNull OneStoreAdapter apiClient, @NonNull String action,
                         @NonNull String message, @Nullable String userId,
                         @NonNull IapResult result, @Nullable IapProduct product) {
        log(apiClient, LogLevel.ERROR, action, message, userId, result, product);
    }

    private static void log(@NonNull OneStoreAdapter apiClient, @NonNull LogLevel level,
                            @NonNull String action, @NonNull String message,
                            @Nullable String userId, @Nullable IapResult result,
                            @Nullable Object subject) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("action", action);
        fields.put("appKey", apiClient.getAppKey());
        fields.put("storeCode", apiClient.getStoreCode());
        // When the user is unknown, userID is left out of the entry rather than sent as null.
        if (userId != null) {
            fields.put("userID", userId);
        }
        if (result != null) {
            fields.put("resultCode", result.getCode());
            fields.put("resultMessage", result.getMessage());
        }
        if (subject != null) {
            // Anything other than an IapProduct is logged under purchase, as its toString text.
            fields.put(subject instanceof IapProduct ? "product" : "purchase", subject.toString());
        }
        // createLogger is called again for every event, with the adapter's context.
        AuditLogger.createLogger(apiClient.getContext()).log(TAG, level, message, fields);
    }
}
