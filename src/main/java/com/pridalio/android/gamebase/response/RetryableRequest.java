/*
 * Collects header, parameter and payload entries in insertion order and turns them into JSON only
 * when toJsonString is called, so entries put after construction still appear. The request id is a
 * random UUID fixed at creation, so every retry sends the same transactionId. The retry count is
 * only a counter: the sender decides when to call increaseRetryCount.
 */
package com.pridalio.android.gamebase.response;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One gateway request, sent as
 * {"header": {"productId", "apiId", "serverApiVersion", "appId", "transactionId", "accessToken", ...},
 * "parameter": {...}, "payload": {...}}. The gateway echoes the transactionId in its reply. A
 * failed send may be repeated up to maxRetry times under the same id.
 */
public class RetryableRequest {
    private final String requestId = UUID.randomUUID().toString();
    private final int maxRetry;
    private int retryCount;
    private final Map<String, Object> header = new LinkedHashMap<>();
    private final Map<String, Object> parameter = new LinkedHashMap<>();
    private final Map<String, Object> payload = new LinkedHashMap<>();

    public RetryableRequest(String productId, String apiId, @Nullable String serverApiVersion, String appId,
                            @Nullable String accessToken, int maxRetry) {
        this.maxRetry = maxRetry;
        header.put("productId", productId);
        header.put("apiId", apiId);
        header.put("serverApiVersion", serverApiVersion);
        header.put("appId", appId);
        header.put("transactionId", requestId);
        // The key is put even when the token is null.
        header.put("accessToken", accessToken);
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * True while fewer retries than maxRetry have been counted. With a maxRetry of 0 it is false
     * from the start.
     */
    public boolean isRetryAvailable() {
        return retryCount < maxRetry;
    }

    public void increaseRetryCount() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Can overwrite any of the fixed header keys, transactionId included.
     */
    public void putHeader(String key, String value) {
        header.put(key, value);
    }

    public void putParameter(String key, @Nullable Object value) {
        parameter.put(key, value);
    }

    public void putPayload(String key, @Nullable Object value) {
        payload.put(key, value);
    }

    public String toJsonString() {
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("header", header);
        request.put("parameter", parameter);
        request.put("payload", payload);
        // A new map is built on each call around the live maps, so two calls made with puts in
        // between give different JSON.
        return JsonUtil.toJSONString(request);
    }
}
