/*
 * Base for signed GET requests to the billing server: a subclass supplies only getUrl(), and this
 * class adds the fixed method, ten-second timeouts, an empty body and the authentication headers.
 * The request time is captured once at construction. Every call to getHeaders() therefore sends
 * the same timestamp and recomputes a signature over the URL with that same time. If signing
 * throws, the signature header is left out and the request is still built.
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

abstract class GetRequest implements HttpRequest {

    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    private static final int READ_TIMEOUT_MS = 10 * 1000;

    @NonNull
    private final String appKey;
    /**
     * Milliseconds since the epoch, taken in the constructor. The timestamp header and the
     * signature both use it, so they always describe the same instant however often headers are
     * rebuilt.
     */
    private final long requestedTime;

    GetRequest(@NonNull String appKey) {
        this.appKey = appKey;
        this.requestedTime = System.currentTimeMillis();
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @Override
    @NonNull
    public String getMethod() {
        return "GET";
    }

    @Nullable
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-NHN-TCIAP-AppKey", appKey);
        headers.put("X-NHN-TCIAP-Requested", String.valueOf(requestedTime));

        // Recomputed on each call rather than cached. getUrl() must therefore already return its
        // final value whenever headers are requested.
        String signature = createSignature();
        if (signature != null) {
            headers.put("X-NHN-TCIAP-Signature", signature);
        }

        return headers;
    }

    @Nullable
    @Override
    public String getBody() {
        return null;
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
            // Uses the GetRequest overload of sign, so only the URL text is signed; the app key
            // and time feed the HMAC key, not the signed input.
            signature = SignatureGenerator.sign(this, requestedTime);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Debug view used when logging. It returns null if building the JSON throws, and string
     * concatenation by a caller then prints "null".
     */
    public String toJsonString(int indentFactor) {
        try {
            JSONObject json = new JSONObject()
                    .putOpt("url", getUrl())
                    .putOpt("headers", new JSONObject(getHeaders()));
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
                "headers: " + getHeaders();
    }
}
