/*
 * Loader whose target already is the content, returned unchanged.
 */
package com.pridalio.android.gamebase.language

import android.content.Context

class RawStringLoader : StringLoader() {
    override fun loadString(context: Context, target: String): String? {
        return target
    }
}
