/*
 * Turns Google store steps and failures into audit entries. Each public method gathers its fields
 * into a fresh map, such as result code and message, product or purchase values, or payload
 * extras, and hands it to log. Log then stamps the action, app key, store code and, when given,
 * the user id before writing. Plain events are written at INFO and failures at ERROR. A field put
 * later replaces a same-named earlier one, and log's own keys go in last, so they always win.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.ttba.AuditLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The Google store's event trail: each task step and failure becomes an audit log entry under the
 * "toast-iap" tag, with the app, the user and what the step touched.
 */
final class EventLogger {
    private static final String TAG = "toast-iap";

    private EventLogger() {
    }

    static void logEvent(@NonNull GoogleIapClient client, @NonNull String action, @NonNull String message,
                         @Nullable String userId) {
        // A new map is passed because log adds keys to whatever map it gets.
        log(client, LogLevel.INFO, action, message, userId, new HashMap<String, Object>());
    }

    static void logEventWithDetails(@NonNull GoogleIapClient client, @NonNull String action, @NonNull String message,
                                    @Nullable String userId, @NonNull Map<String, Object> details) {
        // Copied so that the keys log adds never reach the caller's map.
        log(client, LogLevel.INFO, action, message, userId, new HashMap<>(details));
    }

    static void logErrorEvent(@NonNull GoogleIapClient client, @NonNull String action, @NonNull String message,
                              @Nullable String userId, @NonNull IapResult result) {
        log(client, LogLevel.ERROR, action, message, userId, withResult(result));
    }

    static void logProductErrorEvent(@NonNull GoogleIapClient client, @NonNull String action, @NonNull String message,
                                     @Nullable String userId, @NonNull IapResult result, @Nullable IapProduct product) {
        Map<String, Object> fields = withResult(result);
        // Without a product the entry holds only the result fields and log's keys.
        if (product != null) {
            fields.put("productId", product.getProductId());
            fields.put("productSeq", product.getProductSequence());
            fields.put("productType", product.getProductType());
        }
        log(client, LogLevel.ERROR, action, message, userId, fields);
    }

    static void logPurchaseError(@NonNull GoogleIapClient client, @NonNull String action, @NonNull String message,
                                 @Nullable String userId, @NonNull IapResult result, @Nullable BillingPurchase purchase) {
        Map<String, Object> fields = withResult(result);
        putPurchase(fields, purchase);
        log(client, LogLevel.ERROR, action, message, userId, fields);
    }

    /**
     * A verification step of a store purchase; the extras are the payload's values.
     */
    static void logPurchaseEvent(@NonNull GoogleIapClient client, @NonNull String action, @NonNull String message,
                                 @NonNull Map<String, String> extras, @NonNull BillingPurchase purchase) {
        // Purchase values go in after the extras, so a "productId" extra is replaced by the
        // purchase's own.
        Map<String, Object> fields = new HashMap<String, Object>(extras);
        putPurchase(fields, purchase);
        // The user id comes from the payload's "userId" extra; when there is none, log adds no
        // user id.
        log(client, LogLevel.INFO, action, message, extras.get("userId"), fields);
    }

    static void logPurchaseEvent(@NonNull GoogleIapClient client, @NonNull String action, @NonNull String message,
                                 @NonNull Map<String, String> extras, @NonNull IapResult result,
                                 @NonNull BillingPurchase purchase, boolean developerPayloadEmpty) {
        // The result fields go in first, so the extras and then the purchase values replace any
        // result key of the same name; for example, a "resultCode" extra replaces the result's
        // code.
        Map<String, Object> fields = withResult(result);
        fields.putAll(extras);
        putPurchase(fields, purchase);
        fields.put("developerPayloadEmpty", developerPayloadEmpty);
        log(client, LogLevel.ERROR, action, message, extras.get("userId"), fields);
    }

    private static Map<String, Object> withResult(@NonNull IapResult result) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("resultCode", result.getCode());
        fields.put("resultMessage", result.getMessage());
        return fields;
    }

    private static void putPurchase(@NonNull Map<String, Object> fields, @Nullable BillingPurchase purchase) {
        if (purchase != null) {
            fields.put("productId", purchase.getProductId());
            fields.put("purchaseData", purchase.getPurchaseData());
        }
    }

    /**
     * Mutates fields: action, appKey and storeCode are always overwritten, but userId only when
     * non-null, so a null user id leaves any "userId" the map already holds. Each entry creates a
     * logger from the client's context.
     */
    private static void log(@NonNull GoogleIapClient client, @NonNull LogLevel level, @NonNull String action,
                            @NonNull String message, @Nullable String userId, @NonNull Map<String, Object> fields) {
        fields.put("action", action);
        fields.put("appKey", client.getAppKey());
        fields.put("storeCode", client.getStoreCode());
        if (userId != null) {
            fields.put("userId", userId);
        }
        AuditLogger.createLogger(client.getContext()).log(TAG, level, message, fields);
    }
}
