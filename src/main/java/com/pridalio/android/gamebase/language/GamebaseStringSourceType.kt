/*
 * Three constants that choose how the text of a string table is obtained.
 */
package com.pridalio.android.gamebase.language

/**
 * Where a localized string table comes from: the text itself, a raw resource, or a URL.
 */
enum class GamebaseStringSourceType {
    RAW,
    FILE,
    NETWORK
}
