/*
 * Builds structured audit records for push operations and hands them to AuditLogger under one tag.
 * Each public overload fills in defaults and ends in log, which gathers push type, token, extras,
 * stack trace, action and user ID into one field map. logErrorWithRequest adds request data as
 * extras, and logWithOldToken records a token change at INFO level. The class holds no state, so
 * calls may come in any order.
 */
package com.pridalio.android.push.audit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ttba.AuditLogger;
import com.pridalio.android.logger.LogLevel;

import java.util.HashMap;
import java.util.Map;

public final class PushAuditLogger {

    private static final String TAG = "toast-push";

    private PushAuditLogger() {}

    public static void logError(@NonNull Context context, @NonNull @AuditAction String auditAction, @NonNull String message,
                                @Nullable Map<String, Object> extras) {

        // An error without a throwable or identifying data; only the given extras go with the
        // message.
        log(context, LogLevel.ERROR, auditAction, null, null, null, message, null, extras);
    }

    public static void logError(@NonNull Context context, @NonNull @AuditAction String auditAction, @NonNull String message,
                                @Nullable Throwable throwable) {

        logError(context, auditAction, null, null, null, message, throwable);
    }

    public static void logError(@NonNull Context context, @NonNull @AuditAction String auditAction,
                                @Nullable String pushType, @Nullable String userId, @Nullable String token, @NonNull String message,
                                @Nullable Throwable throwable) {

        log(context, LogLevel.ERROR, auditAction, pushType, userId, token, message, throwable, null);
    }

    public static void logErrorWithRequest(@NonNull Context context, @NonNull @AuditAction String auditAction,
                                           @NonNull String message, @NonNull String requestUrl,
                                           @NonNull String requestBody, @Nullable String responseBody) {

        // Push type, user, token and throwable stay unset; the request data still goes along as
        // extras.
        logErrorWithRequest(context, auditAction, null, null, null, requestUrl, requestBody, responseBody, message, null);
    }

    public static void logErrorWithRequest(@NonNull Context context, @NonNull @AuditAction String auditAction,
                                           @Nullable String pushType, @Nullable String userId, @Nullable String token,
                                           @NonNull String requestUrl, @NonNull String requestBody, @Nullable String responseBody,
                                           @NonNull String message, @Nullable Throwable throwable) {

        // The request URL and body are always recorded, but the responseBody key is added only
        // when a response exists, so a null response leaves no entry at all.
        Map<String, Object> extras = new HashMap<>();
        extras.put("requestUrl", requestUrl);
        extras.put("requestBody", requestBody);
        if (responseBody != null) {
            extras.put("responseBody", responseBody);
        }

        log(context, LogLevel.ERROR, auditAction, pushType, userId, token, message, throwable, extras);
    }

    public static void log(@NonNull Context context, @NonNull LogLevel logLevel, @NonNull @AuditAction String auditAction,
                           @Nullable String pushType, @Nullable String userId, @Nullable String token,
                           @NonNull String message, @Nullable Throwable throwable, @Nullable Map<String, Object> extras) {

        Map<String, Object> fields = new HashMap<>();
        // An empty push type is dropped. Token and user ID are kept whenever non-null, even if empty.
        if (!TextUtils.isEmpty(pushType)) {
            fields.put("pushType", pushType);
        }
        if (token != null) {
            fields.put("token", token);
        }
        if (extras != null) {
            fields.putAll(extras);
        }

        if (throwable != null) {
            String stackTrace = Log.getStackTraceString(throwable);
            // Android returns an empty string here when an UnknownHostException is in the cause
            // chain, so toString keeps at least the exception type and message.
            stackTrace = TextUtils.isEmpty(stackTrace) ? throwable.toString() : stackTrace;
            fields.put("throwable", stackTrace);
        }

        fields.put("action", auditAction);
        if (userId != null) {
            fields.put("userID", userId);
        }
        // Extras are copied again after action, userID and throwable are set, so an extras key
        // with one of those names replaces the computed value; for example, extras {action=X} ends
        // with action=X.
        if (extras != null) {
            fields.putAll(extras);
        }

        // A logger is created from the context on every call, and the level comes from the caller,
        // so each error overload passes ERROR.
        AuditLogger.createLogger(context).log(TAG, logLevel, message, fields);
    }

    public static void logWithOldToken(@NonNull Context context, @NonNull String auditAction, @NonNull String pushType,
                                       @Nullable String userId, @Nullable String token, @NonNull String oldToken,
                                       @NonNull String message) {

        // The previous token goes in as an extra beside the current token and is logged at INFO
        // rather than ERROR.
        Map<String, Object> fields = new HashMap<>();
        fields.put("oldToken", oldToken);
        log(context, LogLevel.INFO, auditAction, pushType, userId, token, message, null, fields);
    }

}
