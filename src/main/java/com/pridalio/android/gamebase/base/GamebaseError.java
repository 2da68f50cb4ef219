/*
 * Factory for GamebaseException. Every error takes its message from a static code-to-text table,
 * and unknown codes fall back to the text "Error N.". A second table turns gateway result codes
 * into client codes, with SERVER_ERROR as the fallback. Both tables are filled once in the static
 * block and only read afterwards, so a new code without a MESSAGES entry gets the fallback text.
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the SDK's errors from a domain and a code, and maps the gateway's result codes to them.
 */
public final class GamebaseError {
    /**
     * Codes 1 to 8 are general; the 3000s belong to authentication, for example 3001 for a
     * canceled login.
     */
    public static final int NOT_INITIALIZED = 1;
    public static final int NOT_LOGGED_IN = 2;
    public static final int INVALID_PARAMETER = 3;
    public static final int INVALID_JSON_FORMAT = 4;
    public static final int USER_PERMISSION = 5;
    public static final int INVALID_MEMBER = 6;
    public static final int BANNED_MEMBER = 7;
    public static final int SERVER_ERROR = 8;
    public static final int AUTH_USER_CANCELED = 3001;
    public static final int AUTH_ALREADY_MAPPED_TO_OTHER_MEMBER = 3302;
    public static final int AUTH_NOT_MAPPED = 3303;

    private static final Map<Integer, String> MESSAGES = new HashMap<>();
    /**
     * Keys are gateway result codes; values are client codes from this class.
     */
    private static final Map<Integer, Integer> SERVER_CODES = new HashMap<>();

    static {
        MESSAGES.put(NOT_INITIALIZED, "Gamebase is not initialized.");
        MESSAGES.put(NOT_LOGGED_IN, "Not logged in.");
        MESSAGES.put(INVALID_PARAMETER, "Invalid parameter.");
        MESSAGES.put(INVALID_JSON_FORMAT, "Invalid JSON format.");
        MESSAGES.put(USER_PERMISSION, "The user did not grant the permission.");
        MESSAGES.put(INVALID_MEMBER, "Invalid member.");
        MESSAGES.put(BANNED_MEMBER, "Banned member.");
        MESSAGES.put(SERVER_ERROR, "Server error.");
        // A code with no named constant still gets a message: newError(domain, 101) yields this
        // text.
        MESSAGES.put(101, "The server did not answer in time.");
        MESSAGES.put(110, "The socket connection failed.");
        MESSAGES.put(AUTH_USER_CANCELED, "Login was canceled.");
        MESSAGES.put(3002, "Not supported provider.");
        MESSAGES.put(3010, "Another authentication is in progress.");
        MESSAGES.put(3201, "Already logged in.");
        MESSAGES.put(3202, "No settings for this provider.");
        MESSAGES.put(AUTH_ALREADY_MAPPED_TO_OTHER_MEMBER, "The account is mapped to another member.");
        MESSAGES.put(AUTH_NOT_MAPPED, "The account is not mapped.");
        MESSAGES.put(3701, "Launching status does not allow it.");

        SERVER_CODES.put(ErrorCodes.ERROR_4010205, BANNED_MEMBER);
        SERVER_CODES.put(ErrorCodes.ERROR_4010204, INVALID_MEMBER);
        SERVER_CODES.put(ErrorCodes.ERROR_4000001, INVALID_PARAMETER);
        SERVER_CODES.put(ErrorCodes.ERROR_4040301, AUTH_ALREADY_MAPPED_TO_OTHER_MEMBER);
        SERVER_CODES.put(ErrorCodes.ERROR_4040302, AUTH_NOT_MAPPED);
    }

    private GamebaseError() {
    }

    public static GamebaseException newError(String domain, int code) {
        return newError(domain, code, null);
    }

    public static GamebaseException newError(String domain, int code, @Nullable Throwable cause) {
        return new GamebaseException(domain, code, message(code), cause);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        return newErrorWithAppendMessage(domain, code, message, null);
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message,
                                                              @Nullable Throwable cause) {
        // The extra text follows the table message after one space. For example, code 3 with
        // "userId is null or empty." gives "Invalid parameter. userId is null or empty.".
        return new GamebaseException(domain, code, message(code) + " " + message, cause);
    }

    /**
     * A null exception is a success.
     */
    public static boolean isSuccess(@Nullable GamebaseException exception) {
        return exception == null;
    }

    public static boolean isCanceled(@Nullable GamebaseException exception) {
        // A null exception counts as success, so it is never reported as canceled.
        return exception != null && exception.getCode() == AUTH_USER_CANCELED;
    }

    /**
     * The client code for a gateway result code; codes without their own meaning are server
     * errors.
     */
    public static int newClientErrorCode(int serverResultCode, @NonNull String api) {
        // Only the result code decides the mapping. For example, ERROR_4040301 maps to 3302, and
        // any code missing from SERVER_CODES maps to SERVER_ERROR (8).
        Integer code = SERVER_CODES.get(serverResultCode);
        return (code != null) ? code : SERVER_ERROR;
    }

    private static String message(int code) {
        String message = MESSAGES.get(code);
        // For example, an unknown code 42 gives "Error 42.".
        return (message != null) ? message : "Error " + code + ".";
    }
}
