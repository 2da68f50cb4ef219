/*
 * The contract for reading the raw text of a string table, given a context and a target.
 */
package com.pridalio.android.gamebase.language

import android.content.Context

/**
 * Reads the text of a string table; null when it can't.
 */
interface StringSource {
    fun loadString(context: Context, target: String): String?
}
