/*
 * Holds per-language string tables keyed by lowercased language code, in insertion order, and
 * exposes them as a SettingsTree. Tables arrive from JSON text, maps, other containers or single
 * LanguageStrings, and each add replaces any table already under the same code. Lookups lowercase
 * the code too, so "EN" and "en" reach the same table. Lowercasing uses the default locale.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.settings.LocalizedStrings
import com.pridalio.android.gamebase.base.settings.SettingsTree
import java.util.Locale

class LocalizedStringContainer : SettingsTree {
    private val strings = LinkedHashMap<String, LanguageStrings>()

    override fun getNodes(): MutableMap<String, LanguageStrings> = strings

    override fun getNode(key: String): LocalizedStrings = getOrCreateLocalizedStrings(key)

    override fun getChild(key: String): LocalizedStrings = getLocalizedStrings(key)

    /**
     * A snapshot of the codes in insertion order; later adds don't change the returned list.
     */
    override fun getChildNames(): List<String> = nodes.keys.toList()

    /**
     * Maps each language code to that table's value for the key, leaving out languages whose value
     * equals their own default string.
     */
    override fun getAttributes(localizedStringKey: String): Map<String, String> {
        val attributes = mutableMapOf<String, String>()
        for ((lang, localizedStrings) in nodes) {
            if (localizedStrings.getLocalizedString(localizedStringKey) !=
                localizedStrings.getDefaultString()
            ) {
                attributes[lang] = localizedStrings.getLocalizedString(localizedStringKey)
            }
        }
        return attributes
    }

    @Suppress("UNCHECKED_CAST")
    fun loadRawStrings(localizedRawStrings: String) {
        // Any exception while parsing or casting is logged and becomes an empty map, so nothing is
        // added and existing tables stay.
        val data: Map<String, Map<String, String>> = try {
            JsonUtil.fromJson(
                localizedRawStrings,
                MutableMap::class.java
            ) as MutableMap<String, Map<String, String>>
        } catch (e: Exception) {
            Logger.e(loggerTag, "Could not load resource file. This file does not exist or has invalid format.")
            mutableMapOf()
        }

        addLanguages(data)
    }

    /**
     * For input {"EN": {...}, "Ko": {...}} the keys become "en" and "ko". A later code that
     * lowercases to the same key overwrites the earlier one.
     */
    fun addLanguages(localizedStringsMap: Map<String, Map<String, String>>) {
        localizedStringsMap.forEach { (languageCode: String, data) ->
            nodes[languageCode.lowercase(Locale.getDefault())] =
                LanguageStrings(languageCode.lowercase(Locale.getDefault()), data)
        }
    }

    fun addContainer(gamebaseLocalizedStringContainer: LocalizedStringContainer) {
        // Puts the other container's table objects in directly, overriding same-coded tables here.
        nodes.putAll(gamebaseLocalizedStringContainer.nodes)
    }

    fun addLanguage(languageCode: String, localizedStringsMap: Map<String, String>) {
        nodes[languageCode.lowercase(Locale.getDefault())] =
            LanguageStrings(languageCode.lowercase(Locale.getDefault()), localizedStringsMap)
    }

    /**
     * The code is lowercased twice, here and in addLanguage, which gives the same key.
     */
    fun addLanguageStrings(gamebaseLocalizedStrings: LanguageStrings) {
        addLanguage(
            gamebaseLocalizedStrings.languageCode.lowercase(Locale.getDefault()),
            gamebaseLocalizedStrings.strings
        )
    }

    fun clear() {
        nodes.clear()
    }

    fun hasLanguage(languageCode: String): Boolean = nodes[languageCode.lowercase(Locale.getDefault())] != null

    fun getLocalizedStrings(languageCode: String): LanguageStrings =
        getOrCreateLocalizedStrings(languageCode.lowercase(Locale.getDefault()))

    /**
     * For an unknown code, getOrElse returns a new empty table without storing it, so hasLanguage
     * stays false and getChildNames doesn't list it.
     */
    fun getOrCreateLocalizedStrings(languageCode: String): LanguageStrings =
        nodes.getOrElse(languageCode.lowercase(Locale.getDefault()), {
            LanguageStrings(languageCode.lowercase(Locale.getDefault()), mutableMapOf())
        })

    companion object {
        private const val loggerTag = "GamebaseLocalizedStringContainer"
    }
}
