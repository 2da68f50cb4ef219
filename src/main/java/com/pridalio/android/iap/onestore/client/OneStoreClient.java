/*
 * Wraps the static OneStoreBilling calls behind a connection flag, and turns their integer codes
 * and JSON strings into OneStoreResult, OneStoreException and the API objects. setup() must
 * succeed before any query or consumption, since each checks the flag and otherwise fails as
 * disconnected; release() clears the flag. Queries and consumption either return or throw. The two
 * purchase calls never throw, because disconnection and unreadable answers become result codes for
 * their listeners.
 */
package com.pridalio.android.iap.onestore.client;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreProduct;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.util.UiThreadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.store.OneStoreBilling;

/**
 * The SDK's client of the OneStore store's billing service. The store answers in JSON and with
 * its response codes ({@link OneStoreResult}); the answer to a purchase request comes back through
 * the {@link Config}'s listener on the UI thread.
 */
public class OneStoreClient {

    public interface SetupListener {
        void onResult(@NonNull OneStoreResult result);
    }

    public interface PurchaseResultListener {
        void onResult(@NonNull OneStoreResult result);
    }

    /**
     * Receives the store's answer to {@link #launchPurchase}: its response code and, when the
     * user paid, the purchase.
     */
    public interface PurchasesUpdatedListener {
        void onPurchaseUpdated(int responseCode, @Nullable OneStorePurchase purchase);
    }

    public static class Config {
        @NonNull
        private final PurchasesUpdatedListener listener;

        public Config(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
        }
    }

    @NonNull
    private final Config config;

    /**
     * Volatile, so a change made by setup or release on one thread is seen by calls made on other
     * threads.
     */
    private volatile boolean connected;

    /**
     * The context is not kept.
     */
    public OneStoreClient(@NonNull Context context, @NonNull Config config) {
        this.config = config;
    }

    public void setup(@NonNull SetupListener listener) {
        OneStoreResult result = OneStoreResult.fromResponseCode(OneStoreBilling.checkBilling());
        // The connection state follows a single billing check. A failed setup leaves the client
        // disconnected, and the listener is called before setup returns.
        connected = result.isSuccess();
        listener.onResult(result);
    }

    public void release() {
        connected = false;
    }

    public void checkAvailability() throws OneStoreException {
        checkConnected();
        // Needs both the flag and a new billing check to pass; an error code from the check
        // throws.
        check(OneStoreBilling.checkBilling());
    }

    @NonNull
    public List<OneStoreProduct> queryProducts(@NonNull ProductQuery query) throws OneStoreException {
        checkConnected();
        List<OneStoreProduct> products = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(
                    OneStoreBilling.getProducts(query.getProductType(), query.getProductIds()));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // title is optional and becomes null when missing, but a missing productId or
                // price fails the whole query.
                products.add(new OneStoreProduct(o.getString("productId"),
                        o.optString("title", null), o.getString("price")));
            }
        } catch (JSONException e) {
            // One malformed entry fails the whole query with a data parsing error, and no partial
            // list is returned.
            throw new OneStoreException(OneStoreResult.IAP_ERROR_DATA_PARSING);
        }
        return products;
    }

    public void launchPurchaseFlow(@NonNull Activity activity,
                                   @NonNull PurchaseResultListener listener) {
        // A disconnected client is not thrown but passed to the listener as
        // RESULT_SERVICE_DISCONNECTED.
        listener.onResult(OneStoreResult.fromResponseCode(connected
                ? OneStoreBilling.checkBilling()
                : OneStoreResult.RESULT_SERVICE_DISCONNECTED.getCode()));
    }

    public void launchPurchase(@NonNull Activity activity, @NonNull PurchaseRequest request) {
        // Starts as the disconnected code, so without a connection the listener receives that code
        // and a null purchase.
        int code = OneStoreResult.RESULT_SERVICE_DISCONNECTED.getCode();
        OneStorePurchase purchase = null;
        if (connected) {
            try {
                JSONObject answer = new JSONObject(OneStoreBilling.purchase(request.getProductId(),
                        request.getProductType(), request.getDeveloperPayload()));
                code = answer.getInt("code");
                // An answer with a code but no purchaseData gives a null purchase.
                if (answer.has("purchaseData")) {
                    purchase = new OneStorePurchase(answer.getString("purchaseData"),
                            answer.getString("signature"));
                }
            } catch (JSONException e) {
                // A parse failure replaces any code already read with the parsing error, and the
                // purchase stays null because it is assigned only after both fields have been
                // read.
                code = OneStoreResult.IAP_ERROR_DATA_PARSING.getCode();
            }
        }
        final int responseCode = code;
        final OneStorePurchase result = purchase;
        // Always posted to the UI thread, even when launchPurchase is itself called there.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                config.listener.onPurchaseUpdated(responseCode, result);
            }
        });
    }

    @NonNull
    public List<OneStorePurchase> queryPurchases(@NonNull String productType) throws OneStoreException {
        checkConnected();
        List<OneStorePurchase> purchases = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(OneStoreBilling.getPurchases(productType));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // Each entry needs both purchaseData and signature, otherwise the whole query
                // fails.
                purchases.add(new OneStorePurchase(o.getString("purchaseData"), o.getString("signature")));
            }
        } catch (JSONException e) {
            throw new OneStoreException(OneStoreResult.IAP_ERROR_DATA_PARSING);
        }
        return purchases;
    }

    public void consume(@NonNull OneStorePurchase purchase) throws OneStoreException {
        checkConnected();
        // The store consumes the purchase identified by its purchase token.
        check(OneStoreBilling.consume(purchase.getPurchaseToken()));
    }

    private void checkConnected() throws OneStoreException {
        if (!connected) {
            throw new OneStoreException(OneStoreResult.RESULT_SERVICE_DISCONNECTED);
        }
    }

    private static void check(int responseCode) throws OneStoreException {
        OneStoreResult result = OneStoreResult.fromResponseCode(responseCode);
        // Only codes that the result marks as errors throw; any other code returns normally.
        if (result.isError()) {
            throw new OneStoreException(result);
        }
    }
}
