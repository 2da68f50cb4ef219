/*
 * Downloads the whole body at the target URL as text and blocks the calling thread while it does,
 * which is why it must run on a worker thread.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import androidx.annotation.WorkerThread
import com.pridalio.android.gamebase.base.log.Logger
import java.net.URL

/**
 * Fetches the string table from the URL that the target names.
 */
@WorkerThread
class NetworkStringLoader : StringLoader() {
    override fun loadString(context: Context, target: String): String? {
        return try {
            URL(target).readText()
        } catch (e: Exception) {
            // Any failure, from a malformed URL to a network error, is logged here and becomes
            // null.
            Logger.e("GamebaseStringLoader", "Could not load $target: $e")
            null
        }
    }
}
