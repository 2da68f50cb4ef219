/*
 * Connects the in-app purchase layer to two back ends: a MobillClient for the billing server
 * (reservations, product catalog, purchase verification, status changes, consumable lookup) and a
 * OneStoreClient for the store itself (setup, product and purchase queries, launching purchases,
 * consuming). Almost every method wraps one client call and turns a MobillException (via
 * MobillResultConverter) or a OneStoreException (via IapErrorMapper) into an IapException, so
 * callers handle one checked exception type. The catalog fetched from the billing server is cached
 * in a list shared by all queries and guarded by its own lock. Prices are treated as KRW
 * throughout, and setup and release assert that they run on the UI thread.
 */
package com.pridalio.android.iap.onestore;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.iap.IapException;
import com.pridalio.android.iap.IapProduct;
import com.pridalio.android.iap.IapProductDetails;
import com.pridalio.android.iap.IapProductFactory;
import com.pridalio.android.iap.IapPurchase;
import com.pridalio.android.iap.IapPurchaseFactory;
import com.pridalio.android.iap.IapReservation;
import com.pridalio.android.iap.IapResult;
import com.pridalio.android.iap.IapService;
import com.pridalio.android.iap.mobill.ChangeStatusParams;
import com.pridalio.android.iap.mobill.MobillClient;
import com.pridalio.android.iap.mobill.MobillException;
import com.pridalio.android.iap.mobill.MobillProductDetails;
import com.pridalio.android.iap.mobill.MobillPurchase;
import com.pridalio.android.iap.mobill.MobillReservation;
import com.pridalio.android.iap.mobill.NonReservedVerificationParams;
import com.pridalio.android.iap.mobill.ReservationParams;
import com.pridalio.android.iap.mobill.ReservedVerificationParams;
import com.pridalio.android.iap.onestore.client.OneStoreClient;
import com.pridalio.android.iap.onestore.client.ProductQuery;
import com.pridalio.android.iap.onestore.client.PurchaseRequest;
import com.pridalio.android.iap.onestore.client.api.OneStoreException;
import com.pridalio.android.iap.onestore.client.api.OneStoreProduct;
import com.pridalio.android.iap.onestore.client.api.OneStorePurchase;
import com.pridalio.android.iap.onestore.client.api.OneStoreResult;
import com.pridalio.android.iap.onestore.error.IapErrorMapper;
import com.pridalio.android.iap.util.MobillResultConverter;
import com.pridalio.android.telephony.TelephonyInfo;
import com.pridalio.android.util.LocaleUtil;
import com.pridalio.android.util.TextUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

class OneStoreAdapter {

    /**
     * Sent as the currency in reservations and non-reserved verifications, and used for the
     * currency code and formatting in toProductDetails.
     */
    private static final String CURRENCY = "KRW";
    /**
     * Returned by parsePrice for empty or unparsable text; toProductDetails rejects it, because it
     * accepts only prices above zero.
     */
    private static final float DEFAULT_PRICE = 0F;    // in KRW.
    private static final long MICROS_PER_UNIT = 1000000;

    /**
     * isConsumable matches these case-insensitively; getConsumableTypes returns this same array
     * object rather than a copy.
     */
    private static final String[] CONSUMABLE_TYPES = { "CONSUMABLE" };

    /**
     * Receives the outcome of launchPurchaseFlow, with store results already mapped to IapResult.
     */
    public interface PurchaseListener {
        void onResult(@NonNull IapResult result);
    }

    /**
     * Holds the application context, so the adapter does not keep a passed-in Activity alive.
     */
    private final Context context;
    private final MobillClient mobillClient;
    private final OneStoreClient oneStoreClient;

    /**
     * Catalog cache filled by queryProducts and read by getProducts and getProduct; every read and
     * refresh goes through a lock on this list.
     */
    private final List<IapProduct> products = new CopyOnWriteArrayList<>();

    /**
     * Embedded in the developer payload built by launchPurchase; getAppKey reads the value back
     * from mobillClient instead.
     */
    private final String appKey;

    OneStoreAdapter(@NonNull Context context, @NonNull String appKey,
                    @NonNull ServiceZone zone, @NonNull OneStoreClient.Config config) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.mobillClient = new MobillClient.Builder()
                .setAppKey(this.appKey)
                .setPackageName(context.getPackageName())
                .setStoreCode("ONESTORE")
                .setServiceZone(zone)
                .build();

        // getCountryCode reads this.context, so the field must be assigned above before this call.
        // Any code other than KR or JP, including the "ZZ" fallback or "US", turns on the
        // acceleration domain.
        String countryCode = getCountryCode();
        if (!("KR".equalsIgnoreCase(countryCode) || "JP".equalsIgnoreCase(countryCode))) {
            mobillClient.setEnabledAccelerationDomain(true);
        }

        // The store client is given the context exactly as passed in, not the application context
        // held in the field.
        this.oneStoreClient = new OneStoreClient(context, config);
    }

    /**
     * Reserves receipt for purchasing product from user.
     *
     * @param productId         The product ID.
     * @param price             The price of the product.
     * @param userId            The publisher's identifier of user who buys the product.
     * @param developerPayload  A string of any information that need to be sent with the purchase.
     * @param extras            A map of additional parameters.
     * @return The reservation.
     * @throws IapException If the reservation fails or returns an incomplete result.
     */
    @NonNull
    @WorkerThread
    IapReservation reserve(@NonNull String productId, float price, @NonNull String userId,
                           @Nullable String developerPayload, @Nullable Map<String, String> extras)
            throws IapException {
        try {
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productId)
                    .setPrice(price)
                    .setPriceCurrencyCode(CURRENCY)
                    .setUserId(userId)
                    .setCountryCode(getCountryCode())
                    .setDeveloperPayload(developerPayload)
                    .setExtras(extras)
                    .build();
            // The country code is looked up again at call time, so it can differ from the one
            // checked in the constructor if the SIM or locale changed.
            MobillReservation reservation = mobillClient.reservePurchase(params);

            String paymentSequence = reservation.getPaymentSequence();
            String accessToken = reservation.getAccessToken();
            // Both the payment sequence and the access token are required; either one missing
            // fails the reservation with DEVELOPER_ERROR instead of returning a partial result.
            if (TextUtil.isEmpty(paymentSequence)) {
                throw new IapException(
                        IapResult.DEVELOPER_ERROR, "Payment sequence cannot be null or empty.");
            }
            if (TextUtil.isEmpty(accessToken)) {
                throw new IapException(
                        IapResult.DEVELOPER_ERROR, "Access token cannot be null or empty.");
            }

            return IapReservation.newBuilder()
                    .setPaymentSequence(paymentSequence)
                    .setAccessToken(accessToken)
                    .build();
        } catch (MobillException e) {
            // Billing-server failures are rethrown as IapException; the IapExceptions thrown above
            // are not MobillExceptions and pass through this catch unchanged.
            throw MobillResultConverter.newException(e);
        }
    }

    @UiThread
    void setup(@NonNull final IapService.SetupFinishedListener listener) {
        UiThreadHelper.assertOnUiThread();

        // The store result is mapped through IapErrorMapper whether it succeeded or failed, and
        // handed to the listener from the store client's callback.
        oneStoreClient.setup(new OneStoreClient.SetupListener() {
            @Override
            public void onResult(@NonNull OneStoreResult result) {
                IapResult iapResult = IapErrorMapper.fromOneStoreResult(result);
                listener.onSetupFinished(iapResult);
            }
        });
    }

    @UiThread
    void release() {
        UiThreadHelper.assertOnUiThread();

        oneStoreClient.release();
    }

    /**
     * Refetches the catalog when useCache is false or the cache is empty, so an empty catalog from
     * the server is fetched again on every cached call. Returns a new list each time, so callers
     * cannot change the cache.
     */
    @NonNull
    @WorkerThread
    List<IapProduct> queryProducts(boolean useCache, boolean onlyActivated) throws IapException {
        synchronized (products) {
            if (!useCache || products.isEmpty()) {
                try {
                    List<MobillProductDetails> productDetailsList = mobillClient.queryProductDetails(false);
                    // The cache is cleared only after the server call has returned, so a
                    // MobillException leaves the previous catalog in place.
                    products.clear();
                    for (MobillProductDetails details : productDetailsList) {
                        products.add(IapProductFactory.newProduct(details));
                    }
                } catch (MobillException e) {
                    throw MobillResultConverter.newException(e);
                }
            }

            // Filtering runs inside the lock, so it never sees a refresh's cleared or half-filled
            // list.
            List<IapProduct> activated = new ArrayList<>();
            for (IapProduct product : products) {
                // With onlyActivated false every cached product is returned; with true only those
                // whose isActivated() is true.
                if (!onlyActivated || product.isActivated()) {
                    activated.add(product);
                }
            }

            return activated;
        }
    }

    /**
     * Always allows the cache, so a server fetch happens only when the cache is empty.
     */
    @NonNull
    @WorkerThread
    private List<IapProduct> getProducts(boolean onlyActivated) throws IapException {
        return queryProducts(true, onlyActivated);
    }

    @NonNull
    @WorkerThread
    IapProduct getProduct(@NonNull String productId, boolean onlyActivated) throws IapException {
        List<IapProduct> products = getProducts(onlyActivated);
        // IDs are compared case-insensitively and the first match wins, e.g. "gem_100" finds a
        // product registered as "GEM_100".
        for (IapProduct product : products) {
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }

        // PRODUCT_UNAVAILABLE means the ID is not among the registered products.
        throw new IapException(IapResult.PRODUCT_UNAVAILABLE,
                "\"" + productId + "\" is the unregistered product ID.");
    }

    @NonNull
    @WorkerThread
    List<OneStoreProduct> queryOneStoreProducts(@NonNull String productType,
                                                @NonNull List<String> productIds)
            throws IapException {
        List<OneStoreProduct> products;
        // Unlike queryProducts, this asks the store directly and nothing is cached.
        ProductQuery query = ProductQuery.builder()
                .setProductIds(productIds)
                .setProductType(productType)
                .build();
        try {
            products = oneStoreClient.queryProducts(query);
        } catch (OneStoreException e) {
            throw IapErrorMapper.toIapException(e);
        }

        return products;
    }

    @NonNull
    @WorkerThread
    OneStoreProduct getOneStoreProduct(@NonNull String productType,
                                       @NonNull String productId)
            throws IapException {
        // Only the one ID is queried, but the result is still scanned case-insensitively; an empty
        // result or one without a matching ID ends in PRODUCT_UNAVAILABLE.
        List<OneStoreProduct> products = queryOneStoreProducts(productType,
                Collections.singletonList(productId));
        for (OneStoreProduct product : products) {
            if (productId.equalsIgnoreCase(product.getProductId())) {
                return product;
            }
        }

        throw new IapException(IapResult.PRODUCT_UNAVAILABLE,
                "\"" + productId + "\" is the unregistered product ID.");
    }

    @WorkerThread
    void checkAvailability() throws IapException {
        // If an exception occurred, it throws an IapException.
        // Otherwise, do nothing.
        try {
            oneStoreClient.checkAvailability();
        } catch (OneStoreException e) {
            throw IapErrorMapper.toIapException(e);
        }
    }

    public void launchPurchaseFlow(@NonNull Activity activity,
                                   @NonNull final PurchaseListener listener) {
        // A successful store result becomes IapResult.newSuccess() directly; only failures go
        // through IapErrorMapper.
        oneStoreClient.launchPurchaseFlow(activity,
                new OneStoreClient.PurchaseResultListener() {

            @Override
            public void onResult(@NonNull OneStoreResult result) {
                if (result.isSuccess()) {
                    listener.onResult(IapResult.newSuccess());
                } else {
                    IapResult iapResult = IapErrorMapper.fromOneStoreResult(result);
                    listener.onResult(iapResult);
                }
            }

        });
    }

    void launchPurchase(@NonNull Activity activity, @NonNull IapProductDetails item,
                        @NonNull String userId, @NonNull String developerPayload)
            throws IapException {
        // A missing title is sent as an empty string rather than null.
        String productTitle = item.getProductTitle();
        if (productTitle == null) {
            productTitle = "";
        }

        // The app key, product type, user ID and developer payload are combined by PurchaseLookup
        // into the payload whose string form travels with the store purchase.
        ReservedPurchasePayload payload = PurchaseLookup.createPayload(
                appKey, item.getProductType(), userId, developerPayload);

        try {
            // toOneStoreProductType can throw IllegalArgumentException for an unsupported type; it
            // is unchecked and not caught here, so it reaches the caller as is. A JSONException
            // inside this block is reported as DEVELOPER_ERROR with the exception text as its
            // message.
            PurchaseRequest purchaseRequest = PurchaseRequest.builder()
                    .setProductId(item.getProductId())
                    .setProductTitle(productTitle)
                    .setProductType(toOneStoreProductType(item.getProductType()))
                    .setDeveloperPayload(payload.getDeveloperPayload())
                    .build();
            oneStoreClient.launchPurchase(activity, purchaseRequest);
        } catch (JSONException e) {
            throw new IapException(IapResult.DEVELOPER_ERROR, e.toString(), e);
        }
    }

    @NonNull
    @WorkerThread
    List<OneStorePurchase> queryPurchases(@NonNull String productType) throws IapException {
        List<OneStorePurchase> purchases;
        try {
            // The product type is passed to the store unchanged; no conversion through
            // toOneStoreProductType happens here.
            purchases = oneStoreClient.queryPurchases(productType);
        } catch (OneStoreException e) {
            throw IapErrorMapper.toIapException(e);
        }

        return purchases;
    }

    @NonNull
    @WorkerThread
    List<IapPurchase> queryConsumablePurchases(@NonNull String userId)
            throws IapException {
        List<IapPurchase> purchases = new ArrayList<>();
        try {
            // Each billing-server purchase is converted by IapPurchaseFactory; no purchases yields
            // an empty list, not an exception.
            for (MobillPurchase purchase : mobillClient.queryConsumablePurchases(userId)) {
                purchases.add(IapPurchaseFactory.newPurchase(purchase));
            }
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }

        return purchases;
    }

    @NonNull
    @WorkerThread
    IapPurchase verifyReservedPurchase(@NonNull OneStorePurchase purchase,
                                       @NonNull String paymentSequence)
            throws IapException {
        // Pairs the store's purchase data and signature with the payment sequence obtained from
        // reserve, so the server can match the purchase to its reservation.
        final ReservedVerificationParams params =
                ReservedVerificationParams.newBuilder()
                        .setProductId(purchase.getProductId())
                        .setPaymentSequence(paymentSequence)
                        .setPurchaseData(purchase.getPurchaseData())
                        .setPurchaseSignature(purchase.getPurchaseSignature())
                        .build();

        MobillPurchase mobillPurchase;
        try {
            mobillPurchase = mobillClient.verifyReservedPurchase(params);
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }

        return IapPurchaseFactory.newPurchase(mobillPurchase);
    }

    @NonNull
    @WorkerThread
    IapPurchase verifyNonReservedPurchase(@NonNull OneStorePurchase purchase, float price,
                                          @NonNull String userId)
            throws IapException {
        // Without a reservation, the price, KRW currency, user and current country code are sent
        // together with the store's purchase data and signature.
        NonReservedVerificationParams params =
                NonReservedVerificationParams.newBuilder()
                        .setProductId(purchase.getProductId())
                        .setPurchaseData(purchase.getPurchaseData())
                        .setPurchaseSignature(purchase.getPurchaseSignature())
                        .setPrice(price)
                        .setPriceCurrencyCode(CURRENCY)
                        .setUserId(userId)
                        .setCountryCode(getCountryCode())
                        .build();

        MobillPurchase mobillPurchase;
        try {
            mobillPurchase = mobillClient.verifyNonReservedPurchase(params);
        } catch (MobillException e) {
            throw MobillResultConverter.newException(e);
        }

        return IapPurchaseFactory.newPurchase(mobillPurchase);
    }

    @WorkerThread
    void consume(@NonNull OneStorePurchase purchase) throws IapException {
        try {
            // Store-side consumption only; any billing-server status change is a separate call to
            // changePurchaseStatus.
            oneStoreClient.consume(purchase);
        } catch (OneStoreException e) {
            throw IapErrorMapper.toIapException(e);
        }
    }

    @WorkerThread
    void changePurchaseStatus(@NonNull String accessToken, @NonNull String purchaseStatus)
            throws IapException {
        // The access token is the one reserve returns for the same purchase.
        ChangeStatusParams params =
                ChangeStatusParams.newBuilder()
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
        return context;
    }

    @NonNull
    String getAppKey() {
        // Reads from the client, which was built from the same appKey argument stored in the
        // field.
        return mobillClient.getAppKey();
    }

    @NonNull
    String getStoreCode() {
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
     * Gets the country code from the SIM, falling back to the locale.
     *
     * @return The country code, or "ZZ" if it is unknown.
     */
    @NonNull
    private String getCountryCode() {
        // The SIM country is tried first and the locale second; e.g. with no SIM and a Korean
        // locale the result is "KR", and with neither the result is "ZZ".
        String countryCode = TelephonyInfo.getSimCountryIso(context);
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }
        if (TextUtil.isEmpty(countryCode)) {
            // Unknown country code.
            countryCode = "ZZ";
        }
        return countryCode;
    }

    static String[] getConsumableTypes() {
        return CONSUMABLE_TYPES;
    }

    /**
     * Case-insensitive, e.g. "consumable" gives true, while "NON_CONSUMABLE" gives false because
     * only exact matches of the listed types count.
     */
    static boolean isConsumable(@NonNull String productType) {
        for (String t : CONSUMABLE_TYPES) {
            if (t.equalsIgnoreCase(productType)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    static IapProductDetails toProductDetails(
            @NonNull IapProduct product, @NonNull OneStoreProduct oneStoreProduct)
            throws IapException {
        // The title falls back from the store product to the catalog product and then to an empty
        // string.
        String productTitle = oneStoreProduct.getTitle();
        if (productTitle == null) {
            productTitle = product.getProductTitle() != null ? product.getProductTitle() : "";
        }

        float price = parsePrice(oneStoreProduct.getPrice());
        // Zero covers empty and unparsable store prices as well as "0", so all of these, and any
        // negative value, end in DEVELOPER_ERROR.
        if (price <= 0) {
            throw new IapException(IapResult.DEVELOPER_ERROR, "Price can not be less than zero.");
        }

        // The product ID is taken from the store product, so its spelling replaces the catalog's
        // when the two differ only in case. E.g. a store price "5500" gives price 5500.0 and
        // 5,500,000,000 micros.
        return new IapProductDetails.Builder(product)
                .setProductId(oneStoreProduct.getProductId())
                .setProductTitle(productTitle)
                .setPrice(price)
                .setPriceAmountMicros(toMicros(price))
                .setPriceCurrencyCode(CURRENCY)
                .setLocalizedPrice(formatPrice(price))
                .build();
    }

    /**
     * Converts a product type to the One Store product type.
     *
     * @param productType Product type to be converted to "inapp" or "auto".
     * @return "inapp" or "auto".
     */
    @NonNull
    static String toOneStoreProductType(@NonNull String productType) {
        // Matching is case-sensitive, unlike isConsumable, so "consumable" throws
        // IllegalArgumentException here.
        switch (productType) {
            case "AUTO_RENEWABLE":
                return "auto";
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return "inapp";
            default:
                throw new IllegalArgumentException("Unsupported product type(" + productType + ").");
        }
    }

    /**
     * E.g. "5500" gives 5500.0; "5500.5" keeps its fraction; "1,000" or "abc" make
     * Float.parseFloat throw NumberFormatException, which is swallowed so the method returns
     * DEFAULT_PRICE.
     */
    static float parsePrice(@Nullable String price) {
        if (TextUtil.isEmpty(price)) {
            return DEFAULT_PRICE;
        }

        try {
            return Float.parseFloat(price);
        } catch (NumberFormatException e) {
            // Do nothing.
        }

        return DEFAULT_PRICE;
    }

    @NonNull
    private static String formatPrice(float price) {
        // Currency.getInstance throws for an unknown code rather than returning null, so the null
        // branch only guards the constant.
        Currency currency = Currency.getInstance(CURRENCY);
        if (currency == null) return String.valueOf(price);

        // The currency format uses the device's default locale, so the symbol, grouping and
        // placement shown vary with the locale even though the currency is fixed to KRW.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Allows up to five fraction digits so fractional prices are not cut to the currency's
        // default digits.
        format.setMaximumFractionDigits(5);
        format.setCurrency(currency);
        return format.format(price);
    }

    /**
     * Multiplies in double and rounds to the nearest micro, e.g. 5500 KRW becomes 5,500,000,000
     * micros.
     */
    private static long toMicros(float price) {
        // The result is a long because micro values such as 5,500,000,000 exceed the int range. A
        // float holds every integer exactly only up to 16,777,216, so larger prices may already be
        // rounded before the multiplication.
        return Math.round((double) price * MICROS_PER_UNIT);
    }

}
