/*
 * Wraps a OneStoreResult as a checked exception, so a failed store call can be thrown and the
 * caller can still read the exact result.
 */
package com.pridalio.android.iap.onestore.client.api;

import androidx.annotation.NonNull;

/**
 * A failed call to the OneStore store, with its result.
 */
public class OneStoreException extends Exception {
    @NonNull
    private final OneStoreResult result;

    public OneStoreException(@NonNull OneStoreResult result) {
        // The message is the enum constant's name, for example "RESULT_ITEM_ALREADY_OWNED", so
        // logs show the result without looking up its code.
        super(result.name());
        this.result = result;
    }

    @NonNull
    public OneStoreResult getResult() {
        return result;
    }
}
