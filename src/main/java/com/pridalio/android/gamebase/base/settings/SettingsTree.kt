package com.pridalio.android.gamebase.base.settings

/**
 * Single-name lookups return non-null values, while getNodes and getChildNames may contain nulls.
 */
interface SettingsTree {
    fun getNode(name: String): LocalizedStrings
    fun getNodes(): Map<String?, LocalizedStrings?>
    fun getChild(name: String): LocalizedStrings
    fun getChildNames(): List<String?>
    fun getAttributes(name: String): Map<String?, String?>
}
