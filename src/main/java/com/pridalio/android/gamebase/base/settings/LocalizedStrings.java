/*
 * One language's strings: a lookup by key and a default string.
 */
package com.pridalio.android.gamebase.base.settings;

/**
 * The strings of one language, looked up by key.
 */
public interface LocalizedStrings {
    String getLocalizedString(String key);

    String getDefaultString();
}
