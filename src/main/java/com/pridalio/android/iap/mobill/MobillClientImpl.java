/*
 * Client for the billing server's SDK endpoints. Each blocking method builds a request against the
 * current base URL, runs it through execute(), logs both sides and turns a server-reported error
 * into a MobillException. Each ...Async variant wraps its blocking twin in a Runnable on one
 * single-thread executor, so background calls run one at a time in submission order and listeners
 * are called on that worker thread, not the caller's. Failures become result codes: I/O errors
 * give 1, bad URLs, request JSON and response construction give 9, HTTP failures give the
 * response's own code, and server errors give the code from the body.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.DefaultHttpResponse;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * It communicates with the mobill server synchronously and sends the results via the listener asynchronously.
 */
class MobillClientImpl implements MobillClient {
    private static final String TAG = "MobillClient";
    private final ServiceZone serviceZone;
    private final String packageName;
    private final String appKey;
    private final String storeCode;
    /**
     * Shared by every async call. Because it has one thread, a slow request delays all requests
     * queued after it.
     */
    private final ExecutorService executor;
    /**
     * Starts false and is read by buildUrl() each time a request is built, so a change affects
     * only requests built afterwards.
     */
    private boolean acceleratedDomainEnabled;

    MobillClientImpl(@NonNull String appKey, @NonNull String storeCode, @NonNull String packageName, @NonNull ServiceZone serviceZone) {
        this.appKey = appKey;
        this.packageName = packageName;
        this.storeCode = storeCode;
        this.serviceZone = serviceZone;
        // The worker thread is created here once per client and reused for the client's whole
        // life.
        this.executor = Executors.newSingleThreadExecutor();
    }

    @NonNull
    @Override
    public MobillReservation reservePurchase(@NonNull final ReservationParams params) throws MobillException {
        try {
            ReservationRequest request = new ReservationRequest(buildUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to reserve purchase: " + request.toJsonString(2));
            ReservationResponse response = execute(request, ReservationResponse.class);
            MobillLog.d(TAG, "Response to reserve purchase: " + response.toJsonString(2));
            // A successful HTTP exchange can still carry an application error in the body. Its
            // code and message are passed through, with a MobillTraceException as cause only when
            // the response has trace data, otherwise null.
            if (response.hasError()) {
                MobillTraceException traceException = response.hasTrace()
                        ? new MobillTraceException(response.getTraceMessage(), response.getTraceDetail())
                        : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
            return response.getData();
        } catch (MalformedURLException e) {
            // A JSONException can only come from the request constructor here, because execute()
            // already converts response parsing failures into MobillException code 9.
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    @Override
    public void reservePurchaseAsync(@NonNull final ReservationParams params, @NonNull final OnReserveFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Starts as the success result and is replaced only if the blocking call throws a
                // MobillException. The listener is called once either way, with null reservation
                // data on failure.
                MobillResult result = new MobillResult(0, "Purchase reservation was successfully received.");
                MobillReservation reservation = null;
                try {
                    reservation = reservePurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onReserveFinished(result, reservation);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public List<MobillProductDetails> queryProductDetails(boolean sync) throws MobillException {
        try {
            ProductDetailsRequest request = new ProductDetailsRequest(buildUrl(), appKey, storeCode, sync);
            MobillLog.d(TAG, "Request to query product details: " + request.toJsonString(2));
            ProductDetailsResponse response = execute(request, ProductDetailsResponse.class);
            MobillLog.d(TAG, "Response to query product details: " + response.toJsonString(2));
            if (response.hasError()) {
                MobillTraceException traceException = response.hasTrace()
                        ? new MobillTraceException(response.getTraceMessage(), response.getTraceDetail())
                        : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
            ProductDetailsResult result = response.getData();
            // Checked only after the server reported no error, so a disabled app yields code 8
            // even though the HTTP call and body both succeeded.
            if (!result.isAppEnabled()) {
                throw new MobillException(8, "This app is disabled.");
            }
            // The package-name comparison ignores case and is skipped entirely when the store code
            // equals REDBEANCC, also ignoring case. For example, store code "redbeancc" passes
            // with any package name the server returns, while any other store with a different
            // name fails with code 9.
            if (!"REDBEANCC".equalsIgnoreCase(storeCode) && !packageName.equalsIgnoreCase(result.getPackageName())) {
                throw new MobillException(9, "The package name is invalid.");
            }
            return result.getProductDetails();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    @Override
    public void queryProductDetailsAsync(@NonNull final ProductDetailsResponseListener listener, final boolean sync) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Same pattern as reservePurchaseAsync: a default success result, a null list on
                // failure, and the listener called on the executor thread.
                MobillResult result = new MobillResult(0, "Product details query was successful.");
                List<MobillProductDetails> detailsList = null;
                try {
                    detailsList = queryProductDetails(sync);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onProductDetailsResponse(result, detailsList);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public MobillPurchase verifyReservedPurchase(@NonNull final ReservedVerificationParams params) throws MobillException {
        try {
            PurchaseVerificationRequest request = new PurchaseVerificationRequest(buildUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to Verify purchase: " + request.toJsonString(2));
            PurchaseVerificationResponse response = execute(request, PurchaseVerificationResponse.class);
            MobillLog.d(TAG, "Response to verify purchase: " + response.toJsonString(2));
            if (response.hasError()) {
                MobillTraceException traceException = response.hasTrace()
                        ? new MobillTraceException(response.getTraceMessage(), response.getTraceDetail())
                        : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
            return response.getData();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    @Override
    public void verifyReservedPurchaseAsync(@NonNull final ReservedVerificationParams params, @NonNull final VerifyResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Uses the same success message as the non-reserved variant, so a listener cannot
                // tell the two apart from the result alone.
                MobillResult result = new MobillResult(0, "Purchase verification was successful.");
                MobillPurchase purchase = null;
                try {
                    purchase = verifyReservedPurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onVerifyResponse(result, purchase);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public MobillPurchase verifyNonReservedPurchase(@NonNull final NonReservedVerificationParams params) throws MobillException {
        try {
            // Builds a POST to the store-specific payment path that carries the raw purchase data
            // and its signature; see NonReservedVerificationRequest for the body fields.
            NonReservedVerificationRequest request = new NonReservedVerificationRequest(buildUrl(), appKey, storeCode, params);
            MobillLog.d(TAG, "Request to Verify purchase: " + request.toJsonString(2));
            PurchaseVerificationResponse response = execute(request, PurchaseVerificationResponse.class);
            MobillLog.d(TAG, "Response to verify purchase: " + response.toJsonString(2));
            if (response.hasError()) {
                MobillTraceException traceException = response.hasTrace()
                        ? new MobillTraceException(response.getTraceMessage(), response.getTraceDetail())
                        : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
            return response.getData();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    @Override
    public void verifyNonReservedPurchaseAsync(@NonNull final NonReservedVerificationParams params, @NonNull final VerifyResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0, "Purchase verification was successful.");
                MobillPurchase purchase = null;
                try {
                    purchase = verifyNonReservedPurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onVerifyResponse(result, purchase);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public List<MobillPurchase> queryConsumablePurchases(@NonNull String userId) throws MobillException {
        try {
            // The user id and store code both go into the request, so results are scoped to that
            // user and store by the server.
            ConsumablePurchasesRequest request = new ConsumablePurchasesRequest(buildUrl(), appKey, storeCode, userId);
            MobillLog.d(TAG, "Request to query consumable purchases: " + request.toJsonString(2));
            ConsumablePurchasesResponse response = execute(request, ConsumablePurchasesResponse.class);
            MobillLog.d(TAG, "Response to query consumable purchases: " + response.toJsonString(2));
            if (response.hasError()) {
                MobillTraceException traceException = response.hasTrace()
                        ? new MobillTraceException(response.getTraceMessage(), response.getTraceDetail())
                        : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
            return response.getData();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    @Override
    public void queryConsumablePurchasesAsync(@NonNull final String userId, @NonNull final PurchasesResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                // On failure the listener receives the exception's result with a null list, not an
                // empty one, so callers must check the result before reading purchases.
                MobillResult result = new MobillResult(0, "Consumable purchases query was successful.");
                List<MobillPurchase> purchases = null;
                try {
                    purchases = queryConsumablePurchases(userId);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onPurchasesResponse(result, purchases);
            }
        });
    }

    @WorkerThread
    @NonNull
    @Override
    public List<MobillPurchase> queryActivatedPurchases(@NonNull String userId) throws MobillException {
        try {
            // Unlike the consumable query, this request is built without the store code.
            ActivatedPurchasesRequest request = new ActivatedPurchasesRequest(buildUrl(), appKey, userId);
            MobillLog.d(TAG, "Request to query activated purchases: " + request.toJsonString(2));
            ActivatedPurchasesResponse response = execute(request, ActivatedPurchasesResponse.class);
            MobillLog.d(TAG, "Response to query activated purchases: " + response.toJsonString(2));
            if (response.hasError()) {
                MobillTraceException traceException = response.hasTrace()
                        ? new MobillTraceException(response.getTraceMessage(), response.getTraceDetail())
                        : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
            return response.getData();
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    @Override
    public void queryActivatedPurchasesAsync(@NonNull final String userId, @NonNull final PurchasesResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0, "Activated purchases query was successful.");
                List<MobillPurchase> purchases = null;
                try {
                    purchases = queryActivatedPurchases(userId);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onPurchasesResponse(result, purchases);
            }
        });
    }

    @WorkerThread
    @Override
    public void consumePurchase(@NonNull ConsumptionParams params) throws MobillException {
        try {
            // Also built without the store code. There is no data to return, so success is shown
            // only by the absence of an exception.
            ConsumeRequest request = new ConsumeRequest(buildUrl(), appKey, params);
            MobillLog.d(TAG, "Request to consume purchase: " + request.toJsonString(2));
            ConsumeResponse response = execute(request, ConsumeResponse.class);
            MobillLog.d(TAG, "Response to consume purchase: " + response.toJsonString(2));
            if (response.hasError()) {
                MobillTraceException traceException = response.hasTrace()
                        ? new MobillTraceException(response.getTraceMessage(), response.getTraceDetail())
                        : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    @Override
    public void consumePurchaseAsync(@NonNull final ConsumptionParams params, @NonNull final ConsumeResponseListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0, "Purchase consumption was successful.");
                try {
                    consumePurchase(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                // Only the result is delivered; callers learn of success solely through its code.
                listener.onConsumeResponse(result);
            }
        });
    }

    @WorkerThread
    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException {
        try {
            // Like consumePurchase, this sends only the app key and params. It returns nothing,
            // and any error surfaces as a MobillException.
            ChangeStatusRequest request = new ChangeStatusRequest(buildUrl(), appKey, params);
            MobillLog.d(TAG, "Request to change purchase status: " + request.toJsonString(2));
            ChangeStatusResponse response = execute(request, ChangeStatusResponse.class);
            MobillLog.d(TAG, "Response to change purchase status: " + response.toJsonString(2));
            if (response.hasError()) {
                MobillTraceException traceException = response.hasTrace()
                        ? new MobillTraceException(response.getTraceMessage(), response.getTraceDetail())
                        : null;
                throw new MobillException(response.getCode(), response.getMessage(), traceException);
            }
        } catch (MalformedURLException e) {
            throw new MobillException(9, e.toString(), e);
        } catch (JSONException e) {
            throw new MobillException(9, e.toString(), e);
        }
    }

    @Override
    public void changePurchaseStatusAsync(@NonNull final ChangeStatusParams params, @NonNull final ChangeStatusFinishedListener listener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                MobillResult result = new MobillResult(0, "Purchase status change was successful.");
                try {
                    changePurchaseStatus(params);
                } catch (MobillException e) {
                    result = e.getResult();
                }
                listener.onChangeStatusFinished(result);
            }
        });
    }

    @NonNull
    @Override
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    @Override
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Only matters for zones other than ALPHA and BETA; ServiceUrls ignores the flag for those
     * two.
     */
    @Override
    public void setEnabledAccelerationDomain(boolean enabled) {
        acceleratedDomainEnabled = enabled;
    }

    @Override
    public boolean isEnabledAccelerationDomain() {
        return acceleratedDomainEnabled;
    }

    private URL buildUrl() throws MalformedURLException {
        // Called at the start of every blocking method, so the zone and acceleration flag are read
        // per request, not once per client.
        return ServiceUrls.getUrl(serviceZone, acceleratedDomainEnabled);
    }

    /**
     * Sends the request synchronously and builds the typed response by reflection. Every response
     * class must declare a constructor taking the raw body String. Any exception while finding or
     * running that constructor, including a body that fails to parse, becomes code 9.
     */
    private <T extends MobillResponse> T execute(@NonNull HttpRequest request, @NonNull Class<T> responseClass) throws MobillException {
        try {
            DefaultHttpResponse response = HttpClient.execute(request, DefaultHttpResponse.class);
            if (response.isSuccessful()) {
                try {
                    Constructor<T> constructor = responseClass.getDeclaredConstructor(String.class);
                    return constructor.newInstance(response.getBody());
                } catch (Exception e) {
                    throw new MobillException(9, e.toString(), e);
                }
            } else {
                // On HTTP-level failure the exception carries the HTTP response's own code and
                // message rather than a fixed local code.
                throw new MobillException(response.getCode(), response.getMessage());
            }
        } catch (IOException e) {
            // Only I/O failures from sending become code 1. The MobillExceptions thrown above are
            // not IOExceptions, so they pass through unchanged.
            throw new MobillException(1, e.toString(), e);
        }
    }

    private void runAsync(@NonNull Runnable runnable) {
        // Returns at once. The runnable waits behind any tasks already queued on the single worker
        // thread.
        executor.execute(runnable);
    }
}
