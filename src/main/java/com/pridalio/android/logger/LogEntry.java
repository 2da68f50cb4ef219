/*
 * Holds one log record as a map of fixed fields (type, level name, message, creation time,
 * transaction id) plus an optional map of user fields. The Builder starts from defaults, ignores
 * null or empty setter arguments, and build() creates the entry, which stamps the current time.
 * Getters read values back from the map by key and cast them. Subclasses can copy an entry through
 * the protected constructor and add fixed fields with setField. toString renders both maps as
 * indented JSON, with the user fields nested under "userFields".
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.util.Json;
import com.pridalio.android.util.Validate;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry implements LogData {

    @NonNull
    private final Map<String, Object> entryMap;

    @Nullable
    private Map<String, Object> userFieldMap;

    /**
     * The creation time is read here, when build() runs, not when the Builder was made. The
     * builder's user-field map is stored by reference, so calling setUserField again on the same
     * Builder also changes this entry.
     */
    private LogEntry(@NonNull Builder builder) {
        this.entryMap = new HashMap<>();
        this.entryMap.put("logType", builder.logType);
        // The level is stored as its name string, and getLogLevel turns it back with valueOf.
        this.entryMap.put("logLevel", builder.logLevel.name());
        this.entryMap.put("body", builder.logMessage);
        this.entryMap.put("createTime", System.currentTimeMillis());
        this.entryMap.put("transactionID", builder.transactionId);
        this.userFieldMap = builder.userFields;
    }

    /**
     * Both maps are copied, but their values are shared with the source; the user-field map stays
     * null when the source has none.
     */
    protected LogEntry(@NonNull LogEntry another) {
        this.entryMap = new HashMap<>(another.entryMap);
        if (another.userFieldMap != null) {
            this.userFieldMap = new HashMap<>(another.userFieldMap);
        }
    }

    @Nullable
    public String getLogType() {
        return (String) entryMap.get("logType");
    }

    @NonNull
    public LogLevel getLogLevel() {
        // valueOf throws if the stored string matches no constant, which can happen after
        // setField("logLevel", ...), and throws NullPointerException if the value is null.
        return LogLevel.valueOf((String) entryMap.get("logLevel"));
    }

    @Nullable
    public String getLogMessage() {
        return (String) entryMap.get("body");
    }

    public long getCreateTime() {
        // Unboxing throws NullPointerException if createTime was set to null through setField, and
        // ClassCastException if it was set to a non-Long.
        return (Long) entryMap.get("createTime");
    }

    @Override
    public String logType() {
        return getLogType();
    }

    @Override
    public LogLevel logLevel() {
        return getLogLevel();
    }

    @Override
    public String logMessage() {
        return getLogMessage();
    }

    @Override
    public long logTime() {
        return getCreateTime();
    }

    @Nullable
    public String getTransactionId() {
        return (String) entryMap.get("transactionID");
    }

    /**
     * Can overwrite the built-in keys, and the getters then return the new value.
     */
    protected void setField(@NonNull String key, @Nullable Object value) {
        entryMap.put(key, value);
    }

    Object getField(@NonNull String key) {
        return this.entryMap.get(key);
    }

    /**
     * Returns the live map, so changes made through it change this entry.
     */
    Map<String, Object> getFieldMap() {
        return this.entryMap;
    }

    @Nullable
    public Object getUserField(String key) {
        if (userFieldMap == null || key == null) {
            return null;
        }
        return userFieldMap.get(key);
    }

    @Nullable
    public Map<String, Object> getUserFields() {
        return userFieldMap;
    }

    /**
     * A null key or value is ignored; the map is created on the first accepted field.
     */
    public void setUserField(String key, Object value) {
        if (key != null && value != null) {
            if (userFieldMap == null) {
                this.userFieldMap = new HashMap<>();
            }
            userFieldMap.put(key, value);
        }
    }

    public void setUserFields(Map<String, Object> fields) {
        if (fields != null && !fields.isEmpty()) {
            if (userFieldMap == null) {
                this.userFieldMap = new HashMap<>();
            }
            userFieldMap.putAll(fields);
        }
    }

    @Override
    public String toString() {
        try {
            // putOpt skips a null value, so "userFields" is absent when no user field was set; on
            // a JSONException the method falls back to Object.toString.
            JSONObject userFieldJson = userFieldMap != null ? new Json(userFieldMap).toJsonObject() : null;
            return new JSONObject(entryMap)
                    .putOpt("userFields", userFieldJson)
                    .toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String logType;
        private LogLevel logLevel;
        private String logMessage;
        private Map<String, Object> userFields;
        private String transactionId;

        /**
         * With these defaults (type "NORMAL", level NONE, empty message, random UUID transaction
         * id), build() can be called with no setters at all.
         */
        private Builder() {
            logType = "NORMAL";
            logLevel = LogLevel.NONE;
            logMessage = "";
            userFields = null;
            transactionId = UUID.randomUUID().toString();
        }

        public Builder setLogType(String type) {
            if (type != null && !type.isEmpty()) {
                this.logType = type;
            }
            return this;
        }

        public Builder setLogLevel(LogLevel level) {
            if (level != null) {
                this.logLevel = level;
            }
            return this;
        }

        public Builder setLogMessage(String message) {
            if (message != null) {
                this.logMessage = message;
            }
            return this;
        }

        public Builder setUserField(String key, Object value) {
            if (key != null && value != null) {
                if (userFields == null) {
                    userFields = new HashMap<>();
                }
                userFields.put(key, value);
            }
            return this;
        }

        public Builder setUserFields(Map<String, Object> fields) {
            if (fields != null && !fields.isEmpty()) {
                if (userFields == null) {
                    userFields = new HashMap<>();
                }
                userFields.putAll(fields);
            }
            return this;
        }

        public Builder setTransactionId(String id) {
            if (id != null && !id.isEmpty()) {
                this.transactionId = id;
            }
            return this;
        }

        /**
         * The setters never store null or empty values for these fields and the defaults are
         * non-empty, so these checks hold for any sequence of setter calls.
         */
        public LogEntry build() {
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNull(logLevel, "Log level cannot be null.");
            Validate.notNull(logMessage, "Log message cannot be null.");
            Validate.notNullOrEmpty(transactionId, "Log transaction id cannot be null or empty.");
            return new LogEntry(this);
        }
    }
}
