/*
 * An exception that carries a domain and a numeric code beside its message, plus a mutable map of
 * extras for server details. toString renders all of this as one JSON string through JsonUtil.
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * An error of the SDK: a domain (where it comes from), a code and a message, with extras that
 * carry server details such as "ban" or "transactionId".
 */
public class GamebaseException extends Exception {
    private final String domain;
    private final int code;
    /**
     * Starts empty and is never replaced. putExtra overwrites an existing key, and putExtras
     * merges a whole map with the incoming values winning.
     */
    private final Map<String, Object> extras = new HashMap<>();

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, String message, @Nullable Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public void putExtra(String key, String value) {
        extras.put(key, value);
    }

    public void putExtras(@Nullable Map<String, Object> values) {
        if (values != null) {
            extras.putAll(values);
        }
    }

    @Nullable
    public Object getExtra(String key) {
        return extras.get(key);
    }

    @NonNull
    @Override
    public String toString() {
        Map<String, Object> map = new HashMap<>();
        map.put("domain", domain);
        map.put("code", code);
        map.put("message", getMessage());
        map.put("extras", extras);
        // The cause key is added only when a cause exists, and it holds the cause's toString text.
        if (getCause() != null) {
            map.put("cause", getCause().toString());
        }
        return JsonUtil.toJSONString(map);
    }
}
