package com.pridalio.android.gamebase.auth.callback;

/**
 * A listener of the auth module; its subtypes say which results it hears.
 */
public interface LoginCallback {
}
