package com.pridalio.android.push;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Push result code
 *
 */

@Retention(RetentionPolicy.SOURCE)
public @interface PushResultCode {
    /**
     * Indicates that the specified action succeeded.
     */
    int OK = 0;

    /**
     * Indicates that the {@link ToastPush} is not initialized.
     */
    int NOT_INITIALIZE = 100;

    /**
     * Indicates that the specified action failed due to a push provider error.
     */
    int PROVIDER_SDK_ERROR = 101;

    /**
     * Indicates that the specified action failed because user ID is null or empty.
     */
    int USER_ID_NOT_REGISTERED = 102;

    /**
     * Indicates that the push type is not supported.
     */
    int UNSUPPORTED_PUSH_TYPE = 103;

    /**
     * Indicates that the specified action failed because of a push server error.
     */
    int API_SERVER_ERROR = 104;

    /**
     * Indicates that the specified action failed due to the token not being registered.
     */
    int TOKEN_NOT_REGISTERED = 105;
}
