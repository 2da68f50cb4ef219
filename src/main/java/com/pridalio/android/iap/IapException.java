/*
 * Carries an IapResult as a checked exception. Every constructor funnels into the one taking an
 * IapResult, so code, message and cause always come from that single object. toString shows the
 * result rather than the usual exception text.
 */
package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * In-App billing exception for IapManager API.
 */
@SuppressWarnings("unused")
public class IapException extends Exception {
    private static final long serialVersionUID = -5986015274432632336L;

    private final IapResult mResult;

    public IapException(@NonNull final IapResult result) {
        // The exception message is the code and message joined by a colon. For example, code 5
        // with "Developer error." gives "5:Developer error.".
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    public IapException(final int responseCode, @NonNull final String message, @Nullable final Throwable cause) {
        this(new IapResult(responseCode, message, cause));
    }

    public IapException(final int responseCode, @NonNull final String message) {
        this(new IapResult(responseCode, message, null));
    }

    public IapException(final int responseCode, @Nullable final Throwable cause) {
        this(new IapResult(responseCode, IapResult.getErrorDescription(responseCode), cause));
    }

    public IapException(final int responseCode) {
        this(new IapResult(responseCode, IapResult.getErrorDescription(responseCode), null));
    }

    @NonNull
    public IapResult getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return mResult.toString();
    }
}
