/*
 * Base for signed JSON POST requests: a subclass supplies getUrl() and getBody(), and this class
 * adds the method, a JSON content type, ten-second timeouts and the authentication headers. The
 * timestamp is fixed at construction and reused on every getHeaders() call. The signature covers
 * the URL followed directly by the body, so both must be final before headers are built. A signing
 * failure drops the signature header instead of failing the request.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.http.HttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract class PostRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final int READ_TIMEOUT_MS = 10 * 1000;

    @NonNull
    private final String appKey;
    /**
     * Set once in the constructor and shared by the timestamp header and the signature, so both
     * always match.
     */
    private final long requestedTime;

    PostRequest(@NonNull String appKey) {
        this.appKey = appKey;
        this.requestedTime = System.currentTimeMillis();
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getMethod() {
        return "POST";
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));

        // Recomputed from the current URL and body on every call. Two calls give the same value
        // only while neither changes.
        String signature = createSignature();
        if (signature != null) {
            headers.put("X-NHN-TCIAP-Signature", signature);
        }

        return headers;
    }

    @Override
    public int getConnectTimeout() {
        return CONNECT_TIMEOUT_MS;
    }

    @Override
    public int getReadTimeout() {
        return READ_TIMEOUT_MS;
    }

    @Nullable
    public String createSignature() {
        String signature = null;
        try {
            // Uses the PostRequest overload of sign, so the HMAC input is the URL text immediately
            // followed by the body. A null body would be signed as the text "null".
            signature = SignatureGenerator.sign(this, requestedTime);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Parses getBody() back into a JSONObject for indented logging, so the body must be JSON
     * object text. A JSONException here returns null.
     */
    public String toJsonString(int indentFactor) {
        try {
            JSONObject json = new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("header", new JSONObject(getHeaders()))
                    .putOpt("body", new JSONObject(getBody()));
            return json.toString(indentFactor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    @Override
    public String toString() {
        return "url: " + getUrl() + "\n" +
                "headers: " + getHeaders() + "\n" +
                "body: " + getBody();
    }
}
