/*
 * Connects two back ends for Google purchases. A MobillClient lists products, reserves purchases,
 * verifies store receipts and changes purchase status on the server. A BillingClientHelper handles
 * Google billing setup, SKU details, the purchase flow, owned purchases and consumption. Failures
 * from each back end become IapException: MobillException goes through MobillResultConverter,
 * BillingException through BillingErrorMapper, and InterruptedException becomes IapResult.ERROR.
 * setup and dispose check that they run on the UI thread, while the @WorkerThread methods may wait
 * on billing. The product list is cached across calls, and toPrice turns micros into float units.
 */
package com.pridalio.android.iap.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapLog;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapProductFactory;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFactory;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.google.billing.BillingClientHelper;
import com.pridalio.android.iap.google.billing.BillingException;
import com.pridalio.android.iap.google.billing.api.BillingFlowParams;
import com.pridalio.android.iap.google.billing.api.BillingProductDetails;
import com.pridalio.android.iap.google.billing.api.BillingPurchase;
import com.pridalio.android.iap.google.billing.api.PurchasesUpdateListener;
import com.pridalio.android.iap.google.billing.api.SkuDetailsQueryParams;
import com.pridalio.android.iap.google.response.BillingErrorMapper;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.MobillReservation;
import com.pridalio.android.iap.mobill.NonReservedVerificationParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.util.MobillResultConverter;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Google Iap Client that uses the mobill client for products, reservations and purchase verification,
 * and the billing client helper for the Google billing calls.
 */
class GoogleIapClient {

    /**
     * One currency unit equals 1,000,000 micros, so toPrice divides micro amounts by this to get
     * units.
     */
    private static final long MICROS_PER_UNIT = 1_000_000;
    /**
     * These are the product types that isSupportedProductType accepts and getSupportedProductTypes returns.
     * NON_CONSUMABLE and NON_RENEWABLE are mapped by toSkuType but are not listed here, so they
     * fail validation.
     */
    private static final String[] PRODUCT_TYPES = {
            "CONSUMABLE",
            "AUTO_RENEWABLE",
            "CONSUMABLE_AUTO_RENEWABLE"
    };

    /**
     * Holds the application context taken in the constructor, so keeping this client does not keep
     * an Activity alive.
     */
    @NonNull
    private final Context context;

    /**
     * Server client built once with the app key, package name, store code "GG" and service zone;
     * the getters below read those values back from it.
     */
    @NonNull
    private final MobillClient mobillClient;

    /**
     * Wraps the Google billing client and sends purchase updates to the listener given to the
     * constructor.
     */
    @NonNull
    private final BillingClientHelper billingClientHelper;

    /**
     * Filled by getProducts and read from several threads, each under the list's own lock, so a
     * reader never sees a refresh's cleared or half-filled list.
     */
    @NonNull
    private final List<IapProduct> cachedProducts = new CopyOnWriteArrayList<>();

    /**
     * Create the google iap client.
     *
     * @param context the context
     * @param appKey the app key
     * @param serviceZone the service zone
     * @param listener the purchases updated listener
     */
    GoogleIapClient(@NonNull final Context context, @NonNull final String appKey,
                    @NonNull final ServiceZone serviceZone,
                    @NonNull final PurchasesUpdateListener listener) {
        // Only this field holds the application context; the helper created below is built from
        // the original constructor argument.
        this.context = context.getApplicationContext();
        // The package name comes from the caller's context, which gives the same value as the
        // application context.
        this.mobillClient = new MobillClient.Builder()
                .setAppKey(appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("GG")
                .setServiceZone(serviceZone)
                .build();

        // The country code is the SIM country, or the locale country if that is empty, or "ZZ" if
        // both are empty.
        String countryCode = getCountryCode();
        // The comparison ignores case, so "kr" and "jp" also skip this. Every other code, "ZZ"
        // included, turns on the acceleration domain.
        if (!"KR".equalsIgnoreCase(countryCode) && !"JP".equalsIgnoreCase(countryCode)) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        // Here `context` is the constructor parameter, which hides the field, so the helper gets
        // the context exactly as the caller passed it.
        this.billingClientHelper = new BillingClientHelper(context, listener);
    }

    @UiThread
    void setup(@NonNull final IapService.SetupFinishedListener listener) {
        // This assertion runs before billing setup starts, so a call from the wrong thread fails
        // before any billing work is done.
        UiThreadHelper.assertOnUiThread();
        billingClientHelper.setup(new BillingClientHelper.ResultListener() {
            @Override
            public void onResponse(final int responseCode) {
                // The result starts as success, and a non-zero code below replaces it with the
                // mapped error.
                IapResult result = IapResult.newSuccess("Billing setup was successful.");
                // Any response code other than 0 is a billing error.
                if (responseCode != 0) {
                    result = BillingErrorMapper.fromResponseCode(responseCode);
                }
                // The caller's listener receives exactly one result for each response the helper
                // reports.
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Dispose the billing client helper.
     */
    @UiThread
    void dispose() {
        // dispose asserts the UI thread just as setup does, so both lifecycle calls stay on one
        // thread.
        UiThreadHelper.assertOnUiThread();
        billingClientHelper.dispose();
    }

    /**
     * Returns the {@link IapProduct} list.
     *
     * @return the product list
     * @throws IapException the exception
     * @see MobillClient#queryProductDetails(boolean)
     */
    @NonNull
    @WorkerThread
    List<IapProduct> getProducts(final boolean useCache,
                                 final boolean availableProductsOnly) throws IapException {
        // The whole check, refresh and copy runs under the list's lock. Two threads that find the
        // cache empty at the same time therefore trigger one server query each in turn, not two
        // overlapping refills.
        synchronized (cachedProducts) {
            // A refresh happens when the caller asks for it or when the cache is empty. If the
            // server returns no products, the cache stays empty and every later call queries the
            // server again.
            if (!useCache || cachedProducts.isEmpty()) {
                try {
                    // The clear comes after this call returns, so a MobillException leaves the
                    // earlier cached products in place.
                    List<MobillProductDetails> productDetailsList = mobillClient.queryProductDetails(false);
                    cachedProducts.clear();
                    for (MobillProductDetails productDetails : productDetailsList) {
                        IapProduct product = IapProductFactory.newProduct(productDetails);
                        cachedProducts.add(product);
                    }
                } catch (MobillException e) {
                    // The server error is converted to an IapException, and the cache keeps its
                    // earlier contents because clear has not run yet.
                    throw MobillResultConverter.newException(e);
                }
            }
            // A new list is built on each call, so callers can change the result without changing
            // the cache.
            List<IapProduct> productList = new ArrayList<>();
            for (IapProduct product : cachedProducts) {
                // With availableProductsOnly, products that are not activated are left out.
                // Without it, every cached product is returned in cache order.
                if (availableProductsOnly && !product.isActivated()) {
                    continue;
                }
                productList.add(product);
            }
            return productList;
        }
    }

    @NonNull
    @WorkerThread
    private List<IapProduct> getProducts(final boolean availableProductsOnly) throws IapException {
        // This overload always allows the cache, so products are fetched from the server only when
        // the cache is empty.
        return getProducts(true, availableProductsOnly);
    }

    @NonNull
    @WorkerThread
    IapProduct queryProduct(@NonNull final String productId, final boolean checkValid) throws IapException {
        // checkValid becomes availableProductsOnly, so an existing but inactive product counts as
        // unregistered when checkValid is true.
        List<IapProduct> productList = getProducts(checkValid);
        for (IapProduct product : productList) {
            // Product IDs are matched without regard to case, and the first match in cache order
            // wins.
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }
        // PRODUCT_UNAVAILABLE marks an unknown product ID, the same code queryProductDetails uses.
        throw new IapException(IapResult.PRODUCT_UNAVAILABLE,
                "\"" + productId + "\" is the unregistered product ID.");
    }

    @NonNull
    @WorkerThread
    List<BillingProductDetails> querySkuDetails(@NonNull final String productType,
                                                @NonNull final List<String> productIds)
            throws IapException {
        // A single query carries every ID in productIds under one SKU type, which is "inapp" or
        // "subs" as toSkuType returns.
        SkuDetailsQueryParams params = SkuDetailsQueryParams
                .newBuilder()
                .setSkusList(productIds)
                .setSkuType(productType)
                .build();

        try {
            return billingClientHelper.querySkuDetails(params);
        } catch (BillingException e) {
            throw BillingErrorMapper.fromException(e);
        } catch (InterruptedException e) {
            // An interruption while waiting on billing becomes ERROR, with the cause attached.
            throw new IapException(IapResult.ERROR,
                    "InterruptedException occurred while querying for skus details.", e);
        }
    }

    @NonNull
    @WorkerThread
    BillingProductDetails queryProductDetails(@NonNull final String productType,
                                                   @NonNull final String productId)
            throws IapException {
        // The ID is sent as a one-element list, and the returned entry is matched below without
        // regard to case.
        List<BillingProductDetails> detailsList = querySkuDetails(productType, Collections.singletonList(productId));
        for (BillingProductDetails detail : detailsList) {
            if (productId.equalsIgnoreCase(detail.getProductId())) {
                return detail;
            }
        }
        // This is thrown when Google returns no entry or only entries whose IDs do not match, for
        // example an ID that is not set up for this SKU type.
        throw new IapException(IapResult.PRODUCT_UNAVAILABLE,
                "\"" + productId + "\" is the unregistered product ID.");
    }

    @NonNull
    @WorkerThread
    IapReservation reservePurchase(@NonNull final String productId, final long priceAmountMicros,
                                   @NonNull final String priceCurrencyCode, @NonNull final String userId,
                                   @Nullable final String developerPayload,
                                   @Nullable final Map<String, String> extras) throws IapException {
        try {
            // The price is sent in units, not micros. For example, 4_990_000 micros becomes 4.99.
            // The country code is resolved again on each call.
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productId)
                    .setPrice(toPrice(priceAmountMicros))
                    .setPriceCurrencyCode(priceCurrencyCode)
                    .setUserId(userId)
                    .setCountryCode(getCountryCode())
                    .setDeveloperPayload(developerPayload)
                    .setExtras(extras)
                    .build();
            MobillReservation reservation = mobillClient.reservePurchase(params);

            // Both values are read from the server's reservation so they can be checked before an
            // IapReservation is built.
            String paymentSequence = reservation.getPaymentSequence();
            String accessToken = reservation.getAccessToken();
            // A reservation is returned only when it has both a payment sequence and an access
            // token. If either is null or empty, the call fails with DEVELOPER_ERROR.
            if (TextUtil.isEmpty(paymentSequence)) {
                throw new IapException(IapResult.DEVELOPER_ERROR, "Payment sequence cannot be null or empty.");
            }
            if (TextUtil.isEmpty(accessToken)) {
                throw new IapException(IapResult.DEVELOPER_ERROR, "Access token cannot be null or empty.");
            }
            return IapReservation.newBuilder()
                    .setPaymentSequence(paymentSequence)
                    .setAccessToken(accessToken)
                    .build();
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final IapProduct product,
                            @NonNull final String userId, @NonNull final String verificationKey) throws IapException {
        // The developer payload carries the package name, product type, user ID and verification key,
        // and is attached to the Google billing flow.
        PurchasePayload payload = PurchasePayloadFactory.create(getPackageName(), product.getProductType(),
                userId, verificationKey);

        try {
            // toSkuType throws IllegalArgumentException for an unknown or lower-case product type.
            // That exception is not caught here, so it reaches the caller unchecked, not as an
            // IapException.
            BillingFlowParams params = BillingFlowParams
                    .newBuilder()
                    .setProductId(product.getProductId())
                    .setProductType(toSkuType(product.getProductType()))
                    .setDeveloperPayload(payload.getPayload())
                    .build();
            // This starts Google's purchase UI on the given activity; the outcome arrives later
            // through the PurchasesUpdateListener, not as a return value.
            billingClientHelper.launchPurchaseFlow(activity, params);
        } catch (JSONException e) {
            // A JSONException while building the flow parameters is reported as DEVELOPER_ERROR.
            throw new IapException(IapResult.DEVELOPER_ERROR, e.toString(), e);
        }
    }

    @NonNull
    @WorkerThread
    List<BillingPurchase> queryPurchases(@NonNull final String productType) throws IapException {
        try {
            // productType is a billing SKU type such as "inapp" or "subs", the values
            // GoogleBillingIapService passes when it reprocesses purchases.
            return billingClientHelper.queryPurchases(productType);
        } catch (BillingException e) {
            throw BillingErrorMapper.fromException(e);
        } catch (InterruptedException e) {
            throw new IapException(IapResult.ERROR,
                    "InterruptedException occurred while querying for purchases.", e);
        }
    }

    @NonNull
    @WorkerThread
    List<IapPurchase> queryConsumablePurchases(@NonNull final String userId) throws IapException {
        try {
            // Each server purchase is converted in server order, and an empty server list gives an
            // empty result, not null.
            List<IapPurchase> purchases = new ArrayList<>();
            List<MobillPurchase> mobillPurchases = mobillClient.queryConsumablePurchases(userId);
            for (MobillPurchase mobillPurchase : mobillPurchases) {
                IapPurchase purchase = IapPurchaseFactory.newPurchase(mobillPurchase);
                purchases.add(purchase);
            }
            return purchases;
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    @WorkerThread
    List<IapPurchase> queryActivatedPurchases(@NonNull final String userId) throws IapException {
        try {
            // This mirrors queryConsumablePurchases but asks the server for activated purchases.
            List<IapPurchase> purchases = new ArrayList<>();
            List<MobillPurchase> mobillPurchases = mobillClient.queryActivatedPurchases(userId);
            for (MobillPurchase mobillPurchase : mobillPurchases) {
                IapPurchase purchase = IapPurchaseFactory.newPurchase(mobillPurchase);
                purchases.add(purchase);
            }
            return purchases;
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    @WorkerThread
    IapPurchase verifyReservedPurchase(@NonNull final BillingPurchase billingPurchase,
                                       @NonNull final String paymentSequence) throws IapException {
        // The payment sequence ties this Google receipt to an earlier reservePurchase, and the
        // purchase data and signature are sent unchanged.
        ReservedVerificationParams params = ReservedVerificationParams.newBuilder()
                .setProductId(billingPurchase.getProductId())
                .setPaymentSequence(paymentSequence)
                .setPurchaseData(billingPurchase.getPurchaseData())
                .setPurchaseSignature(billingPurchase.getPurchaseSignature())
                .build();
        try {
            MobillPurchase purchase = mobillClient.verifyReservedPurchase(params);
            return IapPurchaseFactory.newPurchase(purchase);
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    @WorkerThread
    IapPurchase verifyNonReservedPurchase(@NonNull final BillingPurchase billingPurchase,
                                          final float price, @NonNull final String priceCurrencyCode,
                                          @NonNull final String userId) throws IapException {
        // With no reservation, the price, currency, user ID and country code are sent with the
        // receipt itself.
        NonReservedVerificationParams params = NonReservedVerificationParams.newBuilder()
                .setProductId(billingPurchase.getProductId())
                .setPurchaseData(billingPurchase.getPurchaseData())
                .setPurchaseSignature(billingPurchase.getPurchaseSignature())
                .setPrice(price)
                .setPriceCurrencyCode(priceCurrencyCode)
                .setUserId(userId)
                .setCountryCode(getCountryCode())
                .build();
        try {
            MobillPurchase purchase = mobillClient.verifyNonReservedPurchase(params);
            return IapPurchaseFactory.newPurchase(purchase);
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    /**
     * Verifies a purchase without a reservation, at the price and for the buyer of its signed
     * payload data. The store's own signature on the purchase is what the server checks.
     */
    @NonNull
    @WorkerThread
    IapPurchase createPurchase(@NonNull final BillingPurchase billingPurchase,
                               @NonNull final NonReservedPurchasePayload signedData,
                               @NonNull final String signature,
                               @NonNull final Map<String, String> extras) throws IapException {
        // The signature and extras only appear in this debug log and are not passed on to
        // verification.
        IapLog.d("GoogleIapClient", "Verify the purchase of payload " + signature + ": " + extras);
        // Only the payload's micros price, converted to units, its currency code and its user ID
        // reach verification, together with the billing purchase's data and signature.
        return verifyNonReservedPurchase(billingPurchase, toPrice(signedData.getPriceAmountMicros()),
                signedData.getPriceCurrencyCode(), signedData.getUserId());
    }

    @NonNull
    static NonReservedPurchasePayload parseSignedData(@Nullable final String signedData) throws IapException {
        try {
            // String.valueOf turns a null argument into the four-letter text "null", so the
            // payload constructor never gets a null reference.
            return new NonReservedPurchasePayload(String.valueOf(signedData));
        } catch (JSONException | IllegalArgumentException e) {
            // Both parse failures and invalid arguments become DEVELOPER_ERROR, with the original
            // exception kept as the cause.
            throw new IapException(IapResult.DEVELOPER_ERROR, "Signed data cannot be read: " + e, e);
        }
    }

    @WorkerThread
    void consume(@NonNull final String purchaseToken) throws IapException {
        try {
            // Consumption uses the purchase token, and a billing failure is mapped the same way as
            // the queries above.
            billingClientHelper.consume(purchaseToken);
        } catch (BillingException e) {
            throw BillingErrorMapper.fromException(e);
        } catch (InterruptedException e) {
            throw new IapException(IapResult.ERROR,
                    "InterruptedException occurred while consuming purchases.", e);
        }
    }

    @WorkerThread
    void changePurchaseStatus(@NonNull final String accessToken, @NonNull final String purchaseStatus)
            throws IapException {
        // The access token comes from the reservation, and purchaseStatus is passed to the server
        // as given.
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(accessToken)
                .setPurchaseStatus(purchaseStatus)
                .build();
        try {
            mobillClient.changePurchaseStatus(params);
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }
    }

    @NonNull
    Context getContext() {
        // Returns the application context stored by the constructor, not the caller's original
        // context.
        return context;
    }

    @NonNull
    String getAppKey() {
        // Returns the app key given to the MobillClient builder in the constructor.
        return mobillClient.getAppKey();
    }

    @NonNull
    String getStoreCode() {
        // Returns "GG", the store code set in the constructor.
        return mobillClient.getStoreCode();
    }

    @NonNull
    String getPackageName() {
        return mobillClient.getPackageName();
    }

    @NonNull
    ServiceZone getServiceZone() {
        return mobillClient.getServiceZone();
    }

    /**
     * This delegates to the billing helper, which keeps one cached response code for each product
     * type.
     */
    int getCachedResponseCode(final String productType) {
        return billingClientHelper.getCachedResponseCode(productType);
    }

    @NonNull
    private String getCountryCode() {
        // The SIM country is tried first. Locale and then "ZZ" are fallbacks, so the result is
        // never empty.
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
        // The value is not normalized for case; callers such as the constructor compare it without
        // regard to case.
        return TextUtil.isEmpty(countryCode) ? "ZZ" : countryCode;
    }

    static String[] getSupportedProductTypes() {
        return PRODUCT_TYPES;
    }

    static boolean isSupportedProductType(@NonNull final String productType) {
        // Matching ignores case, so "auto_renewable" is accepted even though toSkuType would
        // reject it.
        for (String validType : PRODUCT_TYPES) {
            if (validType.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    static IapProductDetails createProductDetails(@NonNull final IapProduct product,
                                              @NonNull final BillingProductDetails skuDetails) {
        // Price and micros are both set from the same micros value. For example, 990_000 micros
        // gives a price of 0.99 and keeps 990_000 as micros.
        return new IapProductDetails.Builder(product)
                .setProductId(skuDetails.getProductId())
                .setProductTitle(skuDetails.getTitle())
                .setProductDescription(skuDetails.getDescription())
                .setPrice(toPrice(skuDetails.getPriceAmountMicros()))
                .setPriceAmountMicros(skuDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setLocalizedPrice(skuDetails.getLocalizedPrice())
                .setSubscriptionPeriod(skuDetails.getSubscriptionPeriod())
                .setFreeTrialPeriod(skuDetails.getFreeTrialPeriod())
                .build();
    }

    @NonNull
    static String toSkuType(@NonNull final String productType) {
        String skuType;
        // This switch is case-sensitive, unlike isSupportedProductType. A lower-case "consumable"
        // passes validation but throws here.
        switch (productType) {
            // Every in-app type maps to Google's "inapp" SKU type, including the two that
            // isSupportedProductType rejects.
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                skuType = "inapp";
                break;
            // Both subscription kinds map to "subs"; isAutoRenewableSubscription tells them apart.
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                skuType = "subs";
                break;
            // Any other string ends up here, and a null type makes the switch itself throw
            // NullPointerException.
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
        return skuType;
    }

    /**
     * Returns the status of subscription.
     *
     * @param product the product
     * @return `true` if auto renewable product, `false` otherwise.
     */
    static boolean isAutoRenewableSubscription(@NonNull final IapProduct product) {
        // Only "AUTO_RENEWABLE" counts here. "CONSUMABLE_AUTO_RENEWABLE" is also a "subs" SKU but
        // gives false.
        return "AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    static boolean isConsumableSubscription(@NonNull final IapProduct product) {
        return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(product.getProductType());
    }

    static float toPrice(final long priceAmountMicros) {
        final BigDecimal microsDecimal = BigDecimal.valueOf(priceAmountMicros);
        // Dividing a whole number of micros by 1,000,000 to six decimal places is always exact, so
        // HALF_EVEN never actually rounds. For example, 1_990_000 becomes 1.990000, and the only
        // precision loss comes from floatValue.
        final BigDecimal price = microsDecimal.divide(BigDecimal.valueOf(MICROS_PER_UNIT), 6, RoundingMode.HALF_EVEN);
        return price.floatValue();
    }

}
