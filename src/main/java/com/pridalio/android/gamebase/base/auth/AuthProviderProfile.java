/*
 * An adapter's view of the signed-in IdP user; only its user id is required.
 */
package com.pridalio.android.gamebase.base.auth;

/**
 * The profile of the user that an IdP signed in.
 */
public interface AuthProviderProfile {
    String getUserId();
}
