/*
 * Gives subclasses JSON conversion through one shared Gson. toJsonString serializes the object's
 * fields, toString returns that same JSON, and fromJson builds an instance of the given type.
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

/**
 * A data object that reads and writes itself as JSON, field by field.
 */
public abstract class ValueObject {
    /**
     * Shared by every subclass; one Gson instance can be used from many threads.
     */
    private static final Gson GSON = new Gson();

    protected ValueObject() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    @NonNull
    @Override
    public String toString() {
        return toJsonString();
    }
}
