package com.pridalio.android.toastgb.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The exception thrown when a request is in progress.
 */
public class ToastGbInProgressException extends Exception {
    /**
     * Kept fixed so that instances serialized earlier still deserialize; changing it makes them
     * incompatible.
     */
    private static final long serialVersionUID = 5104584094985224824L;

    /**
     * Instantiates this class with the given message and cause.
     *
     * @param message The message.
     * @param cause   The cause.
     */
    public ToastGbInProgressException(@NonNull String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates this class with the given message.
     *
     * @param message The message.
     */
    public ToastGbInProgressException(@NonNull String message) {
        // Same as the two-argument form with no cause.
        this(message, null);
    }
}
