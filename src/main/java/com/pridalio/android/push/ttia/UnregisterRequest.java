/*
 * Holds the token and push type for a removal.
 */
package com.pridalio.android.push.ttia;

import androidx.annotation.NonNull;

import com.pridalio.android.push.api.TokenInfoRequest;

/**
 * Request to drop a token from the push server. It names the token as a query does.
 */
public class UnregisterRequest extends TokenInfoRequest {

    public UnregisterRequest(@NonNull String pushType, @NonNull String token) {
        // The arguments go to the superclass in the opposite order: token first, then push type.
        super(token, pushType);
    }
}
