/*
 * Code, message and cause of a push API error.
 */
package com.pridalio.android.push.api;

/**
 * An error from the push API, as {@link com.pridalio.android.push.ToastPushException} copies it.
 */
public interface PushError {
    int getCode();

    String getMessage();

    Throwable getCause();
}
