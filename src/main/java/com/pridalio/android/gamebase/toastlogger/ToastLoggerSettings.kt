/*
 * Reads the TOAST logger settings from Android resources by name: the app key, the crash reporter
 * flag and the service zone. The public getters only delegate to private readers, and
 * initializeWithCallback in GamebaseToastLogger calls them during initialization. The service zone
 * never fails outward. It falls back to REAL when the resource does not resolve to a string
 * resource or when converting its value throws.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context
import com.pridalio.android.ServiceZone
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.Resource
import com.pridalio.android.gamebase.base.readBoolean
import com.pridalio.android.gamebase.base.readString
import com.pridalio.android.gamebase.base.resolveResource
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.Pair

/**
 * ToastLoggerSettings
 * <p>
 * This class is a setting class of the toastlogger module.
 */
internal object ToastLoggerSettings {

    private val TAG = GamebaseToastLogger::class.java.simpleName

    /**
     * First holds the key, or null. Second holds the exception from the read, which
     * initializeWithCallback checks with Gamebase.isSuccess.
     */
    fun getAppKey(context: Context): Pair<String?, GamebaseException?> {
        return readAppKey(context)
    }

    fun isCrashReporterEnabled(context: Context): Boolean {
        return readCrashReporterEnabled(context)
    }

    fun getServiceZone(context: Context): ServiceZone {
        return readServiceZone(context)
    }

    private fun readAppKey(context: Context): Pair<String?, GamebaseException?> {
        // The key comes from the string resource "gamebase_toast_logger_app_key".
        return readString(context, "gamebase_toast_logger_app_key", null, false)
    }

    private fun readCrashReporterEnabled(context: Context): Boolean {
        return readBoolean(
            context,
            "gamebase_toast_logger_enable_crash_reporter",
            true,
            false
        )
    }

    /**
     * The readServiceZone method
     * If the zone define is not exists, it will return the REAL zone.
     *
     * @param context Context
     * @return The service zone defined in Android resource.
     */
    private fun readServiceZone(context: Context): ServiceZone {
        val resource = resolveResource(
            context,
            Resource.StringResource("gamebase_toast_logger_service_zone"),
            false
        )

        // resolveResource is checked by type: only a StringResource result is converted. Any other
        // result logs at verbose level and yields REAL.
        return if (resource is Resource.StringResource) {
            try {
                // Exceptions from the conversion are caught and replaced with REAL, so a malformed
                // zone string only produces a verbose log.
                ServiceZone.toServiceZone(resource.value, ServiceZone.REAL)
            } catch (e: Exception) {
                Logger.v(
                    TAG,
                    "Fail to convert " + resource.value + " to ServiceZone : " + e.message
                )
                ServiceZone.REAL
            }
        } else {
            Logger.v(
                TAG,
                "The define of the service zone is not exist. 'gamebase_toast_logger_service_zone'. Set 'ServiceZone = REAL' by default."
            )
            ServiceZone.REAL
        }
    }
}
