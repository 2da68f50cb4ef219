/*
 * Wraps the key-to-string map of one language as LocalizedStrings, with a fixed fallback when a
 * lookup misses.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.GamebaseLanguage
import com.pridalio.android.gamebase.base.settings.LocalizedStrings

/**
 * The strings of one language; a key it lacks reads as the default string.
 */
class LanguageStrings(val languageCode: String, val strings: Map<String, String>) : LocalizedStrings {
    /**
     * Every missing key gives the same fallback value, never the key itself.
     */
    override fun getLocalizedString(key: String): String = strings[key] ?: getDefaultString()

    override fun getDefaultString(): String = GamebaseLanguage.DEFAULT_GAMEBASE_STRING
}
