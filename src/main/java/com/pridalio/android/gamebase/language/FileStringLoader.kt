/*
 * Reads an Android raw resource as text, finding it by name with any extension removed, and logs
 * and returns null when the lookup or the read fails.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import androidx.annotation.WorkerThread
import com.pridalio.android.gamebase.base.log.Logger

@WorkerThread
class FileStringLoader : StringLoader() {
    override fun loadString(context: Context, target: String): String? {
        // Cuts at the last dot, so "ko.json" becomes "ko"; a name with no dot is used whole.
        val id: String =
            target.takeIf { it.lastIndexOf(".") >= 0 }?.substring(
                0,
                target.lastIndexOf(".")
            ) ?: target

        return try {
            val inputStream = context.resources.openRawResource(
                context.resources.getIdentifier(
                    id, "raw", context.packageName
                )
            )
            // An unknown name makes getIdentifier return 0, so openRawResource throws and the
            // catch below returns null.
            inputStream.bufferedReader().readText().also { inputStream.close() }
        } catch (e: Exception) {
            Logger.e(loggerTag, "Could not load resource file. This file does not exist or has invalid format.")
            null
        }
    }

    companion object {
        private const val loggerTag = "GamebaseStringLoader"
    }
}
