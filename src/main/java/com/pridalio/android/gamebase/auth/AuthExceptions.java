/*
 * Turns a refused gateway reply into a GamebaseException by delegating to the reply itself, tagged
 * with the calling class and the API name.
 */
package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.response.ApiResponse;

/**
 * The error of a gateway reply that refused an auth call.
 */
public final class AuthExceptions {
    private AuthExceptions() {
    }

    public static GamebaseException create(String className, String api, ApiResponse response) {
        return response.createException(className, api);
    }
}
