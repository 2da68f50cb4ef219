package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.toastgb.iap.annotation.ToastGbOngateName;
import com.pridalio.android.toastgb.iap.annotation.ToastGbToastName;
import com.pridalio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase object.
 */
public class ToastGbIapPurchase {
    /**
     * Immutable purchase record: every field is final and set once from a Builder. The two name
     * annotations attach per-source key names to a field, apart from the keys toString writes.
     * Fields without them, such as mProductSeq, carry none.
     */
    private final @NonNull String mStoreCode;
    private final @Nullable String mPurchaseType;

    private final @ToastGbOngateName("marketItemId") @ToastGbToastName("productId") @NonNull String mProductId;
    private final @ToastGbToastName("productType") @NonNull String mProductType;
    private final @NonNull String mProductSeq;

    private final @ToastGbToastName("paymentId") @Nullable String mPaymentId;
    private final @ToastGbToastName("originalPaymentId") @Nullable String mOriginalPaymentId;
    private final @Nullable String mLinkedPaymentId;
    private final @ToastGbOngateName("paymentSeq") @ToastGbToastName("paymentSequence") @NonNull String mPaymentSequence;
    private final @ToastGbToastName("purchaseTime") long mPurchaseTime;

    private final @ToastGbOngateName("price") @ToastGbToastName("price") float mPrice;
    private final @ToastGbOngateName("currency") @ToastGbToastName("priceCurrencyCode") @NonNull String mPriceCurrencyCode;

    private final @ToastGbToastName("userId") @NonNull String mUserId;
    private final @ToastGbOngateName("purchaseToken") @ToastGbToastName("accessToken") @NonNull String mAccessToken;

    private final @Nullable String mGamebasePayload;
    private final @Nullable String mDeveloperPayload;
    private final @ToastGbToastName("expiryTime") long mExpiryTime;

    /**
     * Required fields are checked before any field is assigned. The payment ID, original and
     * linked payment IDs, purchase type and both payloads are not checked and may be null. Price
     * and the two times are primitives and stay 0 when their setters are never called.
     */
    private ToastGbIapPurchase(@NonNull Builder builder) {
        Validate.notNullOrEmpty(builder.mStoreCode, "Store Code cannot be null or empty.");
        Validate.notNullOrEmpty(builder.mPaymentSequence, "Payment sequence cannot be null or empty.");
        Validate.notNullOrEmpty(builder.mProductId, "Product ID cannot be null or empty.");
        Validate.notNullOrEmpty(builder.mProductSeq, "Product sequence cannot be null.");
        Validate.notNullOrEmpty(builder.mProductType, "Product type cannot be null or empty.");
        Validate.notNullOrEmpty(builder.mUserId, "User ID cannot be null or empty.");
        // Unlike the other required strings, the currency code is only checked for null, so an
        // empty string passes.
        Validate.notNull(builder.mPriceCurrencyCode, "Price currency code cannot be null.");
        Validate.notNullOrEmpty(builder.mAccessToken, "Access token cannot be null.");

        this.mStoreCode = builder.mStoreCode;

        this.mProductId = builder.mProductId;
        this.mProductSeq = builder.mProductSeq;
        this.mProductType = builder.mProductType;

        this.mPaymentId = builder.mPaymentId;
        this.mOriginalPaymentId = builder.mOriginalPaymentId;
        this.mLinkedPaymentId = builder.mLinkedPaymentId;
        this.mPaymentSequence = builder.mPaymentSequence;
        this.mPurchaseType = builder.mPurchaseType;

        this.mPrice = builder.mPrice;
        this.mPriceCurrencyCode = builder.mPriceCurrencyCode;

        this.mUserId = builder.mUserId;
        this.mAccessToken = builder.mAccessToken;

        // Both times are stored as given. Nothing checks that expiry comes after purchase time,
        // and 0 may mean the setter was never called.
        this.mPurchaseTime = builder.mPurchaseTime;
        this.mExpiryTime = builder.mExpiryTime;

        this.mGamebasePayload = builder.mGamebasePayload;
        this.mDeveloperPayload = builder.mDeveloperPayload;
    }

    @Override
    public String toString() {
        // Builds new JSON text on every call. Some keys differ from field names; for example,
        // mProductSeq is written as "productSequence".
        JSONObject rawObject = new JSONObject();
        try {
            // org.json removes a key when put is given a null value. Unset nullable fields
            // (payment IDs, purchase type, payloads) are therefore left out rather than written as
            // null.
            rawObject.put("storeCode", mStoreCode);

            rawObject.put("productId", mProductId);
            rawObject.put("productSequence", mProductSeq);
            rawObject.put("productType", mProductType);

            rawObject.put("paymentId", mPaymentId);
            rawObject.put("originalPaymentId", mOriginalPaymentId);
            rawObject.put("linkedPaymentId", mLinkedPaymentId);
            rawObject.put("paymentSequence", mPaymentSequence);

            // The float is widened to double, so 0.99f is written as 0.9900000095367432. A NaN or
            // infinite price makes put throw, which leaves the object with only the keys added
            // before it.
            rawObject.put("price", mPrice);
            rawObject.put("priceCurrencyCode", mPriceCurrencyCode);

            rawObject.put("userId", mUserId);
            rawObject.put("accessToken", mAccessToken);

            rawObject.put("purchaseType", mPurchaseType);
            rawObject.put("purchaseTime", mPurchaseTime);
            rawObject.put("expiryTime", mExpiryTime);
            rawObject.put("gamebasePayload", mGamebasePayload);
            rawObject.put("developerPayload", mDeveloperPayload);
        } catch (JSONException e) {
            // After a failure the partly filled object is still returned; no exception reaches the
            // caller.
            e.printStackTrace();
        }
        return rawObject.toString();
    }

    /**
     * Returns the store code which provides this purchase data.<br/>
     * The available store codes are {@link ToastGbStoreCode#GOOGLE_PLAY_STORE},
     * {@link ToastGbStoreCode#ONE_STORE}, {@link ToastGbStoreCode#ONGATE},
     * and {@link ToastGbStoreCode#REDBEAN_CC}.
     *
     * @return The store code which provides this purchase data.
     */
    public @NonNull String getStoreCode() {
        return mStoreCode;
    }

    /**
     * Returns the product ID of the item to be purchased.
     *
     * @return The product ID of the item to be purchased.
     */
    public @NonNull String getProductId() {
        return mProductId;
    }

    /**
     * Returns the product sequence of the item to be purchased.
     *
     * @return The product sequence of the item to be purchased.
     */
    public @NonNull String getProductSequence() {
        return mProductSeq;
    }

    /**
     * Returns the type of the item to be purchased.
     *
     * @return The type of the item to be purchased.
     */
    public @NonNull String getProductType() {
        return mProductType;
    }

    /**
     * Returns the unique ID of the completed purchase.
     *
     * @return The unique ID of the completed purchase.
     */
    public @Nullable String getPaymentId() {
        return mPaymentId;
    }

    public @Nullable String getOriginalPaymentId() {
        return mOriginalPaymentId;
    }

    /**
     * Returns the unique ID of the completed purchase.
     * It indicates the mapping of receipt data and completed purchase.
     *
     * @return The unique ID of the completed purchase.
     */
    public @NonNull String getPaymentSequence() {
        return mPaymentSequence;
    }

    /**
     * Returns the amount value of the price.
     *
     * @return The amount value of the price.
     */
    public float getPrice() {
        return mPrice;
    }

    /**
     * Returns the ISO 4217 price currency code.
     *
     * @return The price currency code.
     */
    public @NonNull String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    /**
     * Returns the linked payment ID.
     *
     * @return The linked payment ID.
     */
    public @Nullable String getLinkedPaymentId() {
        return mLinkedPaymentId;
    }

    /**
     * Returns the Gamebase user ID.
     *
     * @return The Gamebase user ID.
     */
    public @NonNull String getUserId() {
        return mUserId;
    }

    /**
     * Returns the token that uniquely identifies a purchase item.
     *
     * @return The token that uniquely identifies a purchase item.
     */
    public @NonNull String getAccessToken() {
        return mAccessToken;
    }

    /**
     * Returns the purchase type.
     *
     * @return The purchase type.
     */
    public @Nullable String getPurchaseType() {
        return mPurchaseType;
    }

    /**
     * Returns the purchase time in millis.
     *
     * @return The purchase time in millis.
     */
    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    /**
     * Returns the expiry time in millis.
     *
     * @return The expiry time in millis.
     */
    public long getExpiryTime() {
        return mExpiryTime;
    }

    /**
     * Returns the Gamebase Payload.<br/>
     *
     * @return Payload string.
     */
    public @Nullable String getGamebasePayload() {
        return mGamebasePayload;
    }

    /**
     * Returns the Developer Payload.<br/>
     *
     * @return Payload string.
     */
    public @Nullable String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /**
     * Each call returns a new builder; builders share no state.
     */
    public static @NonNull Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters only store values and validate nothing; all checks happen in build(). A later call
     * to the same setter replaces the earlier value. One builder can build several purchases, each
     * with the values current at that moment.
     */
    public static class Builder {
        private @Nullable String mStoreCode;
        private @Nullable String mPurchaseType;
        private @Nullable String mUserId;
        private @Nullable String mAccessToken;
        private @Nullable String mProductType;

        private @Nullable String mProductId;
        private @Nullable String mProductSeq;

        private @Nullable String mPaymentId;
        private @Nullable String mOriginalPaymentId;
        private @Nullable String mLinkedPaymentId;
        private @Nullable String mPaymentSequence;

        private float mPrice;
        private @Nullable String mPriceCurrencyCode;

        private long mPurchaseTime;
        private long mExpiryTime;
        private @Nullable String mGamebasePayload;
        private @Nullable String mDeveloperPayload;

        /**
         * Sets the store code which provides this purchase data.<br/>
         * The available store codes are {@link ToastGbStoreCode#GOOGLE_PLAY_STORE},
         * {@link ToastGbStoreCode#ONE_STORE}, {@link ToastGbStoreCode#ONGATE},
         * and {@link ToastGbStoreCode#REDBEAN_CC}.
         *
         * @param storeCode The store code which provides this purchase data.
         * @return The {@link Builder} object.
         */
        public Builder setStoreCode(@NonNull String storeCode) {
            this.mStoreCode = storeCode;
            return this;
        }

        /**
         * Sets the product ID of the item to be purchased.
         *
         * @param productId The product ID of the item to be purchased.
         * @return The {@link Builder} object.
         */
        public Builder setProductId(@NonNull String productId) {
            this.mProductId = productId;
            return this;
        }

        /**
         * Sets the type of the item to be purchased.
         *
         * @param productType The type of the item to be purchased.
         * @return The {@link Builder} object.
         */
        public Builder setProductType(@NonNull String productType) {
            this.mProductType = productType;
            return this;
        }

        /**
         * Sets the product sequence of the item to be purchased.
         *
         * @param productSequence The product sequence of the item to be purchased.
         * @return The {@link Builder} object.
         */
        public Builder setProductSequence(@NonNull String productSequence) {
            this.mProductSeq = productSequence;
            return this;
        }

        /**
         * Sets the unique ID of the completed purchase.
         *
         * @param paymentId The unique ID of the completed purchase.
         * @return The {@link Builder} object.
         */
        public Builder setPaymentId(@Nullable String paymentId) {
            this.mPaymentId = paymentId;
            return this;
        }

        public Builder setOriginalPaymentId(@Nullable String originalPaymentId) {
            this.mOriginalPaymentId = originalPaymentId;
            return this;
        }

        public Builder setLinkedPaymentId(@Nullable String linkedPaymentId) {
            this.mLinkedPaymentId = linkedPaymentId;
            return this;
        }

        /**
         * Sets the sequence number of the completed purchase.
         * Each payment has a sequence number indicating the mapping of receipt data and completed purchase.
         *
         * @param paymentSequence The sequence number of the completed purchase.
         * @return The {@link Builder} object.
         */
        public Builder setPaymentSequence(@Nullable String paymentSequence) {
            // Declared nullable, but build() rejects a null or empty payment sequence.
            this.mPaymentSequence = paymentSequence;
            return this;
        }

        /**
         * Sets the amount value of the price.
         *
         * @param price The amount value of the price.
         * @return The {@link Builder} object.
         */
        public Builder setPrice(float price) {
            this.mPrice = price;
            return this;
        }


        /**
         * Sets the ISO 4217 price currency code.
         *
         * @param priceCurrencyCode The price currency code.
         * @return The {@link Builder} object.
         */
        public Builder setPriceCurrencyCode(@NonNull String priceCurrencyCode) {
            this.mPriceCurrencyCode = priceCurrencyCode;
            return this;
        }

        /**
         * Sets the Gamebase user ID.</br>
         *
         * @param userId The Gamebase user ID.
         * @return The {@link Builder} object.
         */
        public Builder setUserId(@NonNull String userId) {
            this.mUserId = userId;
            return this;
        }

        /**
         * Sets the token that uniquely identifies a purchase item.
         *
         * @param accessToken The token that uniquely identifies a purchase item.
         * @return The {@link Builder} object.
         */
        public Builder setAccessToken(@Nullable String accessToken) {
            // Declared nullable, but build() rejects a null or empty access token.
            this.mAccessToken = accessToken;
            return this;
        }

        /**
         * Sets the purchase type.
         *
         * @param purchaseType The purchase type.
         * @return The {@link Builder} object.
         */
        public Builder setPurchaseType(@Nullable String purchaseType) {
            this.mPurchaseType = purchaseType;
            return this;
        }

        /**
         * Sets the purchase time in millis.
         *
         * @param purchaseTimeMillis The purchase time in millis.
         * @return The {@link Builder} object.
         */
        public Builder setPurchaseTime(long purchaseTimeMillis) {
            this.mPurchaseTime = purchaseTimeMillis;
            return this;
        }

        /**
         * Sets the expiry time in millis.
         *
         * @param expiryTimeMillis The expiry time in millis.
         * @return The {@link Builder} object.
         */
        public Builder setExpiryTime(long expiryTimeMillis) {
            this.mExpiryTime = expiryTimeMillis;
            return this;
        }

        /**
         * Sets the Gamebase Payload.
         *
         * @param gamebasePayload The Gamebase Payload.
         * @return The {@link Builder} object.
         */
        public Builder setGamebasePayload(@Nullable String gamebasePayload) {
            this.mGamebasePayload = gamebasePayload;
            return this;
        }

        /**
         * Sets the Developer Payload.
         *
         * @param developerPayload The Developer Payload.
         * @return The {@link Builder} object.
         */
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.mDeveloperPayload = developerPayload;
            return this;
        }


        /**
         * Creates a new {@link ToastGbIapPurchase} instance.
         *
         * @return a new {@link ToastGbIapPurchase} instance.
         */
        public ToastGbIapPurchase build() {
            // The required-field checks run in the constructor, so a missing required field yields
            // no instance.
            return new ToastGbIapPurchase(this);
        }
    }
}
