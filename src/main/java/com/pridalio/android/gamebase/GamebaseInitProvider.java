/*
 * A ContentProvider used only for its onCreate, which Android calls once at process start: it
 * initializes the core, then activates the game environment with the provider's context. Every
 * query, type, insert, delete and update call returns null or zero.
 */
package com.pridalio.android.gamebase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastSdk;

/**
 * Starts the core and activates the game layer when the application process starts, before any
 * activity, so that the game need not call {@link Gamebase#activeApp}. It serves no content.
 */
public final class GamebaseInitProvider extends ContentProvider {
    @Override
    @SuppressWarnings("deprecation")
    public boolean onCreate() {
        // The core starts with the process too: login hands the user id on to it.
        ToastSdk.initialize(getContext());
        // Runs after the core initialization above, so the environment finds the core already set
        // up.
        GamebaseEnvironment.getInstance().activeApp(getContext());
        // Returning true reports a successful start to the system.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
