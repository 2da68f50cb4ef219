/*
 * Adapts the Ongate SDK to the IapModule contract. `initialize` configures Ongate with the app id,
 * user id and mapped service zone, then registers one listener. That listener forwards each
 * purchase update to whatever ToastGb listener is set at the time. Queries convert Ongate results,
 * products and purchases into ToastGb types, and every product is marked CONSUMABLE.
 * Activated-purchase queries always answer not supported.
 */
package com.pridalio.android.toastgb.iap.module;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.nhn.android.ongate.Ongate;
import com.nhn.android.ongate.OngateConfiguration;
import com.nhn.android.ongate.OngateProduct;
import com.nhn.android.ongate.OngateProductDetailsCallback;
import com.nhn.android.ongate.OngatePurchase;
import com.nhn.android.ongate.OngatePurchaseFlowParams;
import com.nhn.android.ongate.OngatePurchaseResult;
import com.nhn.android.ongate.OngatePurchaseUpdatedListener;
import com.nhn.android.ongate.OngatePurchasesCallback;
import com.nhn.android.ongate.OngateResult;
import com.nhn.android.ongate.OngateServiceZone;
import com.pridalio.android.toastgb.iap.ToastGbIapProduct;
import com.pridalio.android.toastgb.iap.ToastGbIapProductDetailsResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchase;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseFlowParams;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchaseResult;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesResponseListener;
import com.pridalio.android.toastgb.iap.ToastGbIapPurchasesUpdatedListener;
import com.pridalio.android.toastgb.iap.ToastGbIapResult;
import com.pridalio.android.toastgb.iap.ToastGbServiceZone;
import com.pridalio.android.util.UiThreadHelper;
import com.pridalio.android.util.Validate;

import java.util.ArrayList;
import java.util.List;

class OngateIapModule implements IapModule {
    private static final String TAG = "OngateIapModule";

    /**
     * Converts a price into micros. For example, 1 becomes 1,000,000.
     */
    private static final long PRICE_MICROS_MULTIPLIER = 1000L * 1000L;

    private static final String STORE_CODE = "ONGATE";

    @NonNull
    private final String mAppId;
    /**
     * This field is read by `initialize` when it builds the Ongate configuration. It is pushed to
     * Ongate directly only after initialization.
     */
    @Nullable
    private String mUserId;
    @NonNull
    private final Context mContext;
    @NonNull
    private final ToastGbServiceZone mServiceZone;

    /**
     * Stays null until `setPurchasesUpdatedListener` is called. Updates that arrive earlier are
     * dropped.
     */
    @Nullable
    private ToastGbIapPurchasesUpdatedListener mPurchasesUpdatedListener;

    /**
     * Set to true only by `initialize`. Nothing in this class resets it, including `dispose`.
     */
    private boolean mIsInitialized;

    OngateIapModule(@NonNull Context context, @NonNull String appId, @NonNull ToastGbServiceZone serviceZone, @Nullable String userId) {
        mContext = context;
        mServiceZone = serviceZone;
        mAppId = appId;
        mUserId = userId;
    }

    /**
     * Any zone constant other than ALPHA or BETA maps to REAL.
     */
    private OngateServiceZone serviceZoneOf(ToastGbServiceZone serviceZone) {
        switch (serviceZone) {
            case ALPHA:
                return OngateServiceZone.ALPHA;
            case BETA:
                return OngateServiceZone.BETA;
            case REAL:
                return OngateServiceZone.REAL;
            default:
                return OngateServiceZone.REAL;
        }
    }

    /**
     * Ongate reports one purchase at a time, so each update is wrapped in a one-element list. The
     * purchase stays null when the result fails or Ongate supplies none, and the listener still
     * gets the result.
     */
    private OngatePurchaseUpdatedListener mOnGatePurchaseUpdatedListener = new OngatePurchaseUpdatedListener() {
        @Override
        public void onPurchaseUpdated(@NonNull OngatePurchaseResult purchaseResult) {
            final ToastGbIapResult result = newGamebaseIapResult(purchaseResult);

            ToastGbIapPurchase purchase = null;
            if (result.isSuccess()) {
                OngatePurchase ongatePurchase = purchaseResult.getPurchase();
                if (ongatePurchase != null) {
                    purchase = newGamebaseIapPurchase(ongatePurchase);
                }
            }

            final List<ToastGbIapPurchaseResult> purchases = new ArrayList<>();
            purchases.add(new ToastGbIapPurchaseResult(result, purchase));

            // The null check drops updates that arrive before a listener is registered, rather
            // than throwing.
            if (mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(STORE_CODE, purchases);
            }
        }
    };

    /**
     * IAP 모듈을 초기화
     */
    @UiThread
    @Override
    public synchronized void initialize() {

        // Checks the app id before anything is handed to Ongate.
        Validate.notNullOrEmpty(mAppId, "appId cannot be null or empty.");

        OngateConfiguration configuration = OngateConfiguration.newBuilder(mContext, mAppId, mUserId)
                .setServiceZone(serviceZoneOf(mServiceZone)).build();

        // Ongate is initialized before the listener is registered. The flag is set last, so
        // `setUserId` forwards to Ongate only after both steps.
        Ongate.initialize(configuration);
        Ongate.registerPurchaseUpdateListener(mOnGatePurchaseUpdatedListener);

        mIsInitialized = true;
    }

    /**
     * IAP 모듈이 초기화되었는지 여부를 반환
     *
     * @return 초기화 여부
     */
    @Override
    public synchronized boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * This method does nothing: the purchase listener stays registered with Ongate and the module
     * still reports itself initialized.
     */
    @UiThread
    @Override
    public void dispose() {
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return STORE_CODE;
    }

    @Override
    public void setUserId(final @Nullable String userId) {
        this.mUserId = userId;
        if (mIsInitialized) {
            Ongate.setUserId(mUserId);
        }
    }

    @Override
    public void setPurchasesUpdatedListener(@NonNull final ToastGbIapPurchasesUpdatedListener listener) {
        this.mPurchasesUpdatedListener = listener;
    }

    @Override
    public void requestProductDetails(@NonNull final Activity activity, @NonNull final ToastGbIapProductDetailsResponseListener listener) {
        // The activity is unused. On failure, both lists stay null. On success, both are non-null,
        // and they are empty if Ongate returned no products.
        Ongate.queryProductDetails(new OngateProductDetailsCallback() {
            @Override
            public void onProductDetailsResponse(@NonNull OngateResult ongateResult, @Nullable List<OngateProduct> ongateProducts) {
                final ToastGbIapResult result = newGamebaseIapResult(ongateResult);

                List<ToastGbIapProduct> products = null;
                List<ToastGbIapProduct> invalidProducts = null;
                if (result.isSuccess()) {
                    products = new ArrayList<>();
                    invalidProducts = new ArrayList<>();
                    if (ongateProducts != null) {
                        for (OngateProduct product : ongateProducts) {
                            // Activated products are built with price details. Inactive ones go to
                            // the invalid list without price or currency.
                            if (product.isActivated()) {
                                products.add(newGamebaseIapProductDetails(product));
                            } else {
                                invalidProducts.add(newGamebaseIapProduct(product));
                            }
                        }
                    }
                }

                listener.onProductDetailsResponse(STORE_CODE, result, products, invalidProducts);
            }
        });
    }

    @Override
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull final ToastGbIapPurchaseFlowParams params) {
        // Only the product id is carried over from the params, and the activity is unused. The
        // outcome arrives through the purchase listener registered in `initialize`.
        OngatePurchaseFlowParams ongatePurchaseFlowParams = OngatePurchaseFlowParams.newBuilder().setProductId(params.getProductId()).build();
        Ongate.launchPurchaseFlow(ongatePurchaseFlowParams);
    }

    @Override
    public void requestConsumablePurchases(@NonNull final Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
        // The consumables list is null on failure. On success it is non-null, and empty when
        // Ongate sends no purchases.
        Ongate.queryConsumablePurchases(new OngatePurchasesCallback() {
            @Override
            public void onPurchasesResponse(@NonNull OngateResult ongateResult, @Nullable List<OngatePurchase> ongatePurchases) {
                final ToastGbIapResult result = newGamebaseIapResult(ongateResult);

                List<ToastGbIapPurchase> consumables = null;
                if (result.isSuccess()) {
                    consumables = new ArrayList<>();
                    if (ongatePurchases != null) {
                        for (OngatePurchase purchase : ongatePurchases) {
                            consumables.add(newGamebaseIapPurchase(purchase));
                        }
                    }
                }

                listener.onPurchasesResponse(STORE_CODE, result, consumables);
            }
        });
    }

    @Override
    public void requestActivatedPurchases(@NonNull final Activity activity, @NonNull final ToastGbIapPurchasesResponseListener listener) {
        // Ongate offers no activated-purchase query here, so this always reports a not-supported
        // error with a null list. The error is delivered through UiThreadHelper rather than called
        // inline.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesResponse(STORE_CODE, ToastGbIapResult.newNotSupportedModuleError(), null);
            }
        });
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        Ongate.setDebugMode(debugMode);
    }

    @NonNull
    private static ToastGbIapResult newGamebaseIapResult(@NonNull OngateResult result) {
        // The converter maps Ongate codes to ToastGb codes. For example, 40002 becomes
        // NETWORK_NOT_CONNECTED, 50001 to 50003 become ERROR, and any unlisted code becomes
        // UNDEFINED_ERROR.
        int newCode = OngateResultCodeConverter.convert(result.getCode());
        return new ToastGbIapResult(newCode, result.getMessage(), result.getCause());
    }

    /**
     * The product title fills both the name and the description, since no separate description is
     * read from Ongate.
     */
    private static ToastGbIapProduct newGamebaseIapProductDetails(@NonNull OngateProduct product) {
        final float price = product.getPrice();
        return new ToastGbIapProduct.Builder()
                .setProductId(product.getProductId())
                .setProductSeq(String.valueOf(product.getProductSequence()))
                .setProductType("CONSUMABLE")
                .setProductName(product.getProductTitle())
                .setProductDescription(product.getProductTitle())
                .setActive(product.isActivated())
                .setPrice(price)
                .setPriceAmountMicros(priceToPriceAmountMicros(price))
                .setCurrency(product.getPriceCurrencyCode())
                .build();
    }

    /**
     * Used for inactive products, so no price, micros or currency are set.
     */
    @NonNull
    private static ToastGbIapProduct newGamebaseIapProduct(@NonNull OngateProduct product) {
        return new ToastGbIapProduct.Builder()
                .setProductId(product.getProductId())
                .setProductSeq(String.valueOf(product.getProductSequence()))
                .setProductType("CONSUMABLE")
                .setProductName(product.getProductTitle())
                .setProductDescription(product.getProductTitle())
                .setActive(product.isActivated())
                .build();
    }

    /**
     * Ongate's purchase token is exposed as the access token, and the sequence number is converted
     * to a String.
     */
    @NonNull
    private static ToastGbIapPurchase newGamebaseIapPurchase(@NonNull OngatePurchase purchase) {
        return ToastGbIapPurchase.newBuilder()
                .setStoreCode(STORE_CODE)
                .setProductId(purchase.getProductId())
                .setProductSequence(String.valueOf(purchase.getProductSequence()))
                .setProductType("CONSUMABLE")
                .setPaymentSequence(purchase.getPaymentSequence())
                .setPrice(purchase.getPrice())
                .setPriceCurrencyCode(purchase.getPriceCurrencyCode())
                .setUserId(purchase.getUserId())
                .setAccessToken(purchase.getPurchaseToken())
                .build();
    }

    /**
     * The multiplication happens in double and the result is rounded to the nearest micro.
     */
    private static long priceToPriceAmountMicros(float price) {
        // For example, 1.99f widens to about 1.9900000095 as a double, giving about 1990000.0095
        // micros, which rounds to 1990000.
        return Math.round((double) price * PRICE_MICROS_MULTIPLIER);
    }
}
