/*
 * A checked exception with only a message and an optional cause; unlike GamebaseException, it has
 * no domain or code.
 */
package com.pridalio.android.gamebase.base;

/**
 * A provider module (IdP, store or push adapter) could not be found or created.
 */
public class GamebaseProviderException extends Exception {
    public GamebaseProviderException(String message) {
        super(message);
    }

    public GamebaseProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
