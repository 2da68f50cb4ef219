/*
 * Wraps a BillingApiClient so that callers need not manage its connection. Each billing operation
 * is queued onto the UI thread through runWhenReady, which reuses a connected client or creates
 * and connects a new one, then runs the operation with the setup response code. The async methods
 * report failures through their listener, using -1 when no client exists. The blocking
 * querySkuDetails, queryPurchases and consume wrap the async ones, wait on a lock until the
 * callback fires, and turn a non-zero code into BillingException. Each successful connection
 * caches the inapp and subs feature-support codes for getCachedResponseCode.
 */
package com.pridalio.android.iap.google.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pridalio.android.iap.google.billing.api.BillingApiClient;
import com.pridalio.android.iap.google.billing.api.BillingFlowParams;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.billing.api.BillingSetupListener;
import com.pridalio.android.iap.google.billing.api.ConsumeResponseListener;
import com.pridalio.android.iap.google.billing.api.PurchasesUpdateListener;
import com.pridalio.android.iap.google.billing.api.SkuDetailsQueryParams;
import com.pridalio.android.iap.google.billing.api.PurchasesResponseListener;
import com.pridalio.android.util.UiThreadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClientHelper {

    private static final String TAG = "BillingClientHelper";

    /**
     * Holds the application context, so the helper does not keep the caller's Activity or another
     * short-lived context.
     */
    private final Context appContext;

    private final PurchasesUpdateListener listener;

    /**
     * Null before setup and after dispose; replaced each time createBillingClient runs.
     */
    @Nullable
    private BillingApiClient billingClient;

    /**
     * Set true only by a successful setup response and cleared on disconnect or dispose.
     * runWhenReady reconnects whenever it is false.
     */
    private boolean ready;

    /**
     * Feature-support codes keyed by inapp and subs, written on each successful connection.
     * Nothing clears them, so after dispose they keep the last connection's values.
     */
    @NonNull
    private final Map<String, Integer> responseCodes;

    public BillingClientHelper(@NonNull Context context, @NonNull PurchasesUpdateListener listener) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.responseCodes = new HashMap<String, Integer>();
    }

    @UiThread
    public void setup(@NonNull final ResultListener resultListener) {
        log("Starting setup.");
        UiThreadHelper.assertOnUiThread();

        createBillingClient(new SetupListener() {
            @Override
            public void onResponse(int responseCode) {
                resultListener.onResponse(responseCode);
            }
        });
    }

    @UiThread
    public void dispose() {
        log("Disposing the billing client.");
        UiThreadHelper.assertOnUiThread();

        // Clearing ready means the next operation reconnects instead of using the null client.
        ready = false;
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }

    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final BillingFlowParams params) {
        runWhenReady(new SetupListener() {

            @Override
            public void onResponse(int responseCode) {
                // A failed setup code is forwarded with no purchases to the same listener that is
                // registered on the client for purchase updates.
                if (responseCode != 0) {
                    listener.onPurchasesUpdated(responseCode, null);
                    return;
                }

                // Guards against a client cleared by dispose; that case is reported as -1.
                if (billingClient == null) {
                    listener.onPurchasesUpdated(-1, null);
                    return;
                }

                log("Launching in-app purchase flow. Replace old SKU? " + (params.getOldSku() != null));
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    public void querySkuDetailsAsync(@NonNull final SkuDetailsQueryParams params, @NonNull final PurchasesResponseListener responseListener) {
        runWhenReady(new SetupListener() {

            @Override
            public void onResponse(int responseCode) {
                if (responseCode != 0) {
                    responseListener.onQueryResult(responseCode, null);
                    return;
                }

                if (billingClient == null) {
                    responseListener.onQueryResult(-1, null);
                    return;
                }

                billingClient.querySkuDetailsAsync(params, responseListener);
            }
        });
    }

    @WorkerThread
    @NonNull
    public List<BillingProductDetails> querySkuDetails(@NonNull SkuDetailsQueryParams params) throws BillingException, InterruptedException {
        UiThreadHelper.assertNotOnUiThread();

        // Starts at 6, but the callback writes its code before setting done, so the value read
        // after the wait is always the callback's code.
        final int[] responseCode = new int[] { 6 };
        final List<BillingProductDetails> products = new ArrayList<BillingProductDetails>();
        final Object lock = new Object();
        // One-element arrays let the anonymous listener write results that this method reads after
        // waiting.
        final boolean[] done = new boolean[] { false };

        querySkuDetailsAsync(params, new PurchasesResponseListener() {

            @Override
            public void onQueryResult(int code, List<BillingProductDetails> result) {
                synchronized (lock) {
                    responseCode[0] = code;
                    if (result != null) {
                        products.addAll(result);
                    }
                    done[0] = true;
                    lock.notify();
                }
            }
        });

        synchronized (lock) {
            // Returns only once the callback has run, even if it ran before this wait, so the caller
            // blocks for the whole setup and query round trip. An interrupt ends the wait with
            // InterruptedException.
            while (!done[0]) {
                lock.wait();
            }
        }

        // A non-zero code becomes a BillingException carrying that code. A successful query with a
        // null result returns an empty list.
        final int result = responseCode[0];
        if (result != 0) {
            throw new BillingException(result);
        }
        return products;
    }

    /**
     * 결제 이력을 조회한다(비동기).
     * 
     * @param queryListener 결과를 전달받을 리스너
     */
    public void queryPurchasesAsync(@NonNull final String skuType, @NonNull final QueryListener queryListener) {
        runWhenReady(new SetupListener() {

            @Override
            public void onResponse(int responseCode) {
                List<BillingPurchase> purchases = null;

                if (responseCode != 0) {
                    queryListener.onQueryResult(responseCode, null);
                    return;
                }

                if (billingClient == null) {
                    queryListener.onQueryResult(-1, null);
                    return;
                }

                BillingPurchase.Result result = billingClient.queryPurchases(skuType);
                if (result != null) {
                    // Replaces the setup code with the query's own code. If queryPurchases returns
                    // null, the setup code 0 is reported with a null list.
                    responseCode = result.getCode();
                    purchases = result.getPurchases();
                }
                queryListener.onQueryResult(responseCode, purchases);
            }
        });
    }

    /**
     * 결제 이력을 조회한다.
     * 
     * @return 조회된 결제 목록
     */
    @WorkerThread
    @NonNull
    public List<BillingPurchase> queryPurchases(@NonNull String skuType) throws BillingException, InterruptedException {
        // The listener is invoked on the UI thread by runWhenReady, so waiting there would block
        // forever; this assertion rules that out.
        UiThreadHelper.assertNotOnUiThread();

        final int[] responseCode = new int[] { 6 };
        final List<BillingPurchase> purchases = new ArrayList<BillingPurchase>();
        final Object lock = new Object();
        final boolean[] done = new boolean[] { false };

        queryPurchasesAsync(skuType, new QueryListener() {

            @Override
            public void onQueryResult(int code, List<BillingPurchase> result) {
                synchronized (lock) {
                    responseCode[0] = code;
                    if (result != null) {
                        purchases.addAll(result);
                    }
                    done[0] = true;
                    lock.notify();
                }
            }
        });

        synchronized (lock) {
            while (!done[0]) {
                lock.wait();
            }
        }

        // Non-zero codes throw. Otherwise the list holds whatever the query returned, possibly
        // nothing.
        final int result = responseCode[0];
        if (result != 0) {
            throw new BillingException(result);
        }
        return purchases;
    }

    /**
     * 소모성 상품을 소진한다(비동기).
     *
     * @param purchaseToken 소모성 상품의 토큰
     * @param consumeListener 결과를 전달받을 리스너
     */
    public void consumeAsync(@NonNull final String purchaseToken, @NonNull final ConsumeResponseListener consumeListener) {
        runWhenReady(new SetupListener() {

            @Override
            public void onResponse(int responseCode) {
                if (responseCode != 0) {
                    consumeListener.onConsumeResponse(responseCode, null);
                    return;
                }

                if (billingClient == null) {
                    consumeListener.onConsumeResponse(-1, null);
                    return;
                }

                // The result comes back through consumeListener from the billing client, and
                // consume() stops waiting only when that callback arrives.
                billingClient.consumeAsync(purchaseToken, consumeListener);
            }
        });
    }

    /**
     * 소모성 상품을 소진한다.<br/>
     * 실패하면 응답 코드가 {@link BillingException}으로 전달된다.
     *
     * @param purchaseToken 소모성 상품의 토큰
     */
    @WorkerThread
    public void consume(@NonNull String purchaseToken) throws BillingException, InterruptedException {
        UiThreadHelper.assertNotOnUiThread();

        // No result list is needed here: only the code matters, and any non-zero code throws.
        final int[] responseCode = new int[] { 6 };
        final Object lock = new Object();
        final boolean[] done = new boolean[] { false };
        consumeAsync(purchaseToken, new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(int code, String message) {
                synchronized (lock) {
                    responseCode[0] = code;
                    done[0] = true;
                    lock.notify();
                }
            }
        });

        synchronized (lock) {
            while (!done[0]) {
                lock.wait();
            }
        }

        final int result = responseCode[0];
        if (result != 0) {
            throw new BillingException(result);
        }
    }

    /**
     * 설정 완료 시 타입("inapp", "subs")별로 조회해 둔 기능 지원 응답 코드를 반환한다.
     * 조회된 값이 없으면 -2를 반환한다.
     */
    public int getCachedResponseCode(@NonNull String type) {
        // Returns -2 for a type never cached, for example any type before the first successful
        // connection, or a type other than inapp and subs.
        Integer responseCode = responseCodes.get(type);
        if (responseCode != null) {
            return responseCode;
        }
        return -2;
    }

    @UiThread
    private void createBillingClient(@NonNull final SetupListener setupListener) {
        UiThreadHelper.assertOnUiThread();

        // Ends the previous connection before replacing the client, so the old client is not left
        // connected.
        if (billingClient != null) {
            billingClient.endConnection();
        }

        log("Creating billing client.");
        // Registers the shared purchase listener on each new client, so purchase updates keep
        // arriving after a reconnect.
        billingClient = BillingApiClient.newBuilder(appContext).setPurchasesUpdateListener(listener).build();
        billingClient.startConnection(new BillingSetupListener() {

            @Override
            public void onResponse(int responseCode) {
                log("Setup finished. Response code: " + responseCode);

                // Only a zero code marks the helper ready and refreshes the cached feature codes;
                // the listener gets the code either way.
                if (responseCode == 0) {
                    ready = true;
                    if (billingClient != null) {
                        responseCodes.put("inapp", billingClient.queryFeatureSupport("inapp"));
                        responseCodes.put("subs", billingClient.queryFeatureSupport("subs"));
                    }
                }
                setupListener.onResponse(responseCode);
            }

            @Override
            public void onDisconnected() {
                // A disconnect only clears ready. The client is kept, and the next operation
                // through runWhenReady creates a new one.
                ready = false;
            }
        });
    }

    /**
     * Always moves to the UI thread, so every operation and its setup run there. When ready, the
     * operation runs at once with code 0; otherwise it waits for a new connection's setup code.
     */
    private void runWhenReady(@NonNull final SetupListener setupListener) {
        UiThreadHelper.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (ready) {
                    setupListener.onResponse(0);
                } else {
                    createBillingClient(setupListener);
                }
            }
        });
    }

    private static void log(String message) {
    }

    /**
     * Callback shared by setup and each queued operation. It receives 0 when the client is usable,
     * or the setup failure code.
     */
    private interface SetupListener {

        void onResponse(int responseCode);
    }

    public interface ResultListener {

        void onResponse(final int responseCode);
    }

    interface QueryListener {

        public void onQueryResult(int responseCode, List<BillingPurchase> purchases);
    }
}
