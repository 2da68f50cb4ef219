/*
 * Bridges the SDK to StoreBillingService: startConnection takes the service instance and
 * endConnection drops it, and every other call first checks for it, answering -1 while there is
 * none. Store receipts become BillingPurchase objects all or nothing, so one unreadable receipt
 * turns the whole answer into code 6 with no purchases. Only purchase flow results are posted to
 * the main looper; the queries and consume answer on the calling thread before returning.
 */
package com.pridalio.android.iap.google.billing.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.android.vending.billing.StoreBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK's connection to the Google Play store's billing service. Response codes: 0 OK, 1 user
 * canceled, 3 billing unavailable, 4 item unavailable, 6 error, 7 already owned, 8 not owned,
 * -1 disconnected. Purchase flow results, failures included, arrive at the builder's
 * {@link PurchasesUpdateListener} on the UI thread.
 */
public class BillingApiClient {
    private static final int ERROR = 6;
    private static final int SERVICE_DISCONNECTED = -1;

    private final PurchasesUpdateListener listener;
    /**
     * Bound to the main looper, so purchase flow results reach the listener on the UI thread after
     * launchBillingFlow has returned.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    private StoreBillingService store;

    private BillingApiClient(@NonNull PurchasesUpdateListener listener) {
        this.listener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        // The context is not used.
        return new Builder();
    }

    @UiThread
    public void startConnection(@NonNull BillingSetupListener setupListener) {
        store = StoreBillingService.getInstance();
        // Always reports 0 at once; this client never calls onDisconnected.
        setupListener.onResponse(0);
    }

    @UiThread
    public void endConnection() {
        store = null;
    }

    /**
     * @param skuType "inapp" or "subs"
     */
    public int queryFeatureSupport(@NonNull String skuType) {
        return store != null ? store.supports(skuType) : SERVICE_DISCONNECTED;
    }

    @UiThread
    public void launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        final int code;
        final List<BillingPurchase> purchases;
        if (store == null) {
            code = SERVICE_DISCONNECTED;
            purchases = null;
        } else {
            StoreBillingService.Receipt receipt = store.purchase(params.getProductId(), params.getProductType(),
                    params.getDeveloperPayload());
            // A receipt without data yields no purchases and keeps its own code; a receipt whose
            // data can't be parsed gets code 6 instead.
            purchases = receipt.data != null ? toPurchases(Collections.singletonList(receipt)) : null;
            code = (receipt.data != null && purchases == null) ? ERROR : receipt.code;
        }
        // The captured values are posted rather than delivered directly, so the listener never
        // runs inside this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, purchases);
            }
        });
    }

    @UiThread
    public void querySkuDetailsAsync(@NonNull SkuDetailsQueryParams params,
                                     @NonNull PurchasesResponseListener responseListener) {
        if (store == null) {
            responseListener.onQueryResult(SERVICE_DISCONNECTED, null);
            return;
        }
        List<BillingProductDetails> details = new ArrayList<>();
        try {
            // Any entry that isn't valid details JSON, or lacks productId, price_amount_micros or
            // price_currency_code, fails the whole query with 6 and null.
            for (String json : store.products(params.getSkuType(), params.getSkusList())) {
                details.add(new BillingProductDetails(json));
            }
        } catch (JSONException e) {
            responseListener.onQueryResult(ERROR, null);
            return;
        }
        // The listener is called on the calling thread before this method returns.
        responseListener.onQueryResult(0, details);
    }

    /**
     * The purchases that the store holds for this app and that are not consumed.
     */
    @UiThread
    @NonNull
    public BillingPurchase.Result queryPurchases(@NonNull String skuType) {
        if (store == null) {
            return new BillingPurchase.Result(SERVICE_DISCONNECTED, null);
        }
        List<BillingPurchase> purchases = toPurchases(store.ownedPurchases(skuType));
        // Null purchases mean a receipt failed to parse, which is reported as 6.
        return new BillingPurchase.Result(purchases != null ? 0 : ERROR, purchases);
    }

    @UiThread
    public void consumeAsync(@NonNull String purchaseToken, @NonNull ConsumeResponseListener consumeListener) {
        int code = store != null ? store.consume(purchaseToken) : SERVICE_DISCONNECTED;
        // The message only tells 0 apart from any other code; the code itself carries the reason.
        consumeListener.onConsumeResponse(code, code == 0 ? "Consumed." : "Not consumed.");
    }

    @Nullable
    private static List<BillingPurchase> toPurchases(@NonNull List<StoreBillingService.Receipt> receipts) {
        List<BillingPurchase> purchases = new ArrayList<>();
        try {
            for (StoreBillingService.Receipt receipt : receipts) {
                purchases.add(new BillingPurchase(receipt.data, receipt.signature));
            }
        } catch (JSONException e) {
            return null;
        }
        return purchases;
    }

    public static class Builder {
        private PurchasesUpdateListener listener;

        private Builder() {
        }

        public Builder setPurchasesUpdateListener(@NonNull PurchasesUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public BillingApiClient build() {
            // The listener should be set before this, since launchBillingFlow posts every result
            // to it.
            return new BillingApiClient(listener);
        }
    }
}
