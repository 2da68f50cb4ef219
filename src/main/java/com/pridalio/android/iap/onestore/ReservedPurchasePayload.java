package com.pridalio.android.iap.onestore;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.pridalio.android.security.Hash;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payload to be set as a developer payload of ONE store purchase.<br>
 * It contains a user data and an original developer payload.
 */
class ReservedPurchasePayload extends PurchasePayload {
    /**
     * JSON keys of stored payloads. Changing them makes existing payloads unreadable.
     */
    private static final String KEY_HASH = "uk";
    private static final String KEY_PAYLOAD = "ps";

    /**
     * A hash of user data.
     */
    @NonNull
    private final String hash;

    /**
     * An original developer payload.
     */
    @NonNull
    private final String payload;

    /**
     * Creates a new instance.
     *
     * @param userId         the user ID
     * @param productType    the product type
     * @param payload        an original developer payload
     * @param developerToken the developer token
     */
    ReservedPurchasePayload(@NonNull String userId, @NonNull String productType,
                            @NonNull String payload, @NonNull String developerToken) {
        super(productType);

        // Only the hash is kept, so the payload does not carry the user ID or the developer token.
        this.hash = computeHash(userId, developerToken);
        this.payload = payload;
    }

    /**
     * Creates a new instance.
     *
     * @param o a JSON object
     * @throws JSONException if a required value is missing from the JSON object
     */
    ReservedPurchasePayload(@NonNull JSONObject o) throws JSONException {
        super(o);

        // getString throws JSONException when a key is missing, so both keys are required.
        hash = o.getString(KEY_HASH);
        payload = o.getString(KEY_PAYLOAD);
    }

    /**
     * Creates a new instance.
     *
     * @param payloadString a Base64-encoded JSON string of the payload
     * @throws JSONException if the decoded string is not a valid payload
     */
    ReservedPurchasePayload(@NonNull String payloadString) throws JSONException {
        // Decodes NO_WRAP Base64 into bytes. The bytes become a String in the platform default
        // charset before JSON parsing.
        this(new JSONObject(new String(Base64.decode(payloadString, Base64.NO_WRAP))));
    }

    /**
     * Checks whether the user ID and token match the hash of the payload.
     *
     * @param userId         the user ID
     * @param developerToken the developer token
     * @return {@code true} if the user ID and the developer token match the hash of the payload
     */
    boolean matchesHash(@NonNull String userId, @NonNull String developerToken) {
        // The hash is recomputed and compared. This needs the same concatenation as computeHash.
        return hash.equals(computeHash(userId, developerToken));
    }

    /**
     * Returns an original developer payload.
     *
     * @return an original developer payload
     */
    @NonNull
    public String getPayload() {
        return payload;
    }

    /**
     * Returns the MD5 hash of the specified user data.
     *
     * @param userId         the user ID
     * @param developerToken the developer token
     * @return the MD5 hash of the specified user data
     */
    private String computeHash(@NonNull String userId, @NonNull String developerToken) {
        // The user ID comes first and the token second. Swapping them changes every hash.
        return Hash.md5(userId + developerToken);
    }

    @Override
    @NonNull
    protected JSONObject toJson() throws JSONException {
        // putOpt skips null values. Both fields are non-null after either constructor.
        return super.toJson()
                .putOpt(KEY_HASH, hash)
                .putOpt(KEY_PAYLOAD, payload);
    }

    @Override
    @NonNull
    public String toString() {
        // The encoded payload string, including the hash, appears in the output.
        return "ReservedPurchasePayload: " + getPayloadString();
    }
}
