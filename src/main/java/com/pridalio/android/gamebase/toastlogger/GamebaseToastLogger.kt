/*
 * Sets up the TOAST logger library, either from Android resources or from a caller-supplied
 * LoggerConfiguration, and forwards log entries, user fields and listeners to it.
 * initializeWithCallback reads the app key, crash reporter flag and service zone through
 * ToastLoggerSettings, builds a ToastLoggerConfiguration and reports the outcome through its
 * callback. initializeWithConfiguration builds the same configuration from the values it is given
 * and has no callback. Every other public method needs ToastLogger to be initialized first: if it
 * is not, the method logs a warning and returns without doing anything. Two private adapters wrap
 * Gamebase listeners in TOAST library listener types, so library callbacks reach Gamebase code as
 * Gamebase data objects.
 */
package com.pridalio.android.gamebase.toastlogger

import android.content.Context
import com.pridalio.android.ServiceZone
import com.pridalio.android.crash.CrashDataAdapter
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.internal.AbstractLaunchingInfoListener
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.logger.LogEntry
import com.pridalio.android.logger.LogLevel
import com.pridalio.android.logger.ToastLogger
import com.pridalio.android.logger.ToastLoggerConfiguration
import com.pridalio.android.logger.ToastLoggerListener
import com.pridalio.android.logger.filter.LogFilter
import java.util.Locale

/**
 *
 * @suppress
 */
object GamebaseToastLogger : AbstractLaunchingInfoListener() {

    private val TAG = GamebaseToastLogger::class.java.simpleName

    // Error domain: the fully qualified class name
    private val DOMAIN = GamebaseToastLogger::class.java.name

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {}

    /**
     * The callback is called once on each handled path: with the read error when the app key
     * cannot be obtained, with a new error when ToastLogger.initialize throws
     * IllegalArgumentException or IllegalStateException, and with null on success.
     */
    fun initializeWithCallback(
        context: Context,
        callback: (GamebaseException?) -> Unit
    ) {
        Logger.d(TAG, "initialize()")

        val gamebaseException: GamebaseException?

        // Read Application Key
        val appKeyPair = ToastLoggerSettings.getAppKey(context)
        val appKey = appKeyPair.first
        gamebaseException = appKeyPair.second

        // If the application key value is failed to get, report the failure.
        if (!Gamebase.isSuccess(gamebaseException) || appKey == null) {
            callback(gamebaseException)
            return
        }

        val enableCrashReporter = ToastLoggerSettings.isCrashReporterEnabled(context)
        val serviceZone = ToastLoggerSettings.getServiceZone(context)

        // Build TOAST logger configuration.
        val configuration = ToastLoggerConfiguration.newBuilder()
            .setAppKey(appKey)
            .setEnabledCrashReporter(enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()

        try {
            // IllegalArgumentException is reported as INVALID_PARAMETER, and IllegalStateException
            // as code 6048 with the exception as cause. Each catch returns, so callback(null)
            // below is not also called.
            ToastLogger.initialize(configuration)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Logger.w(TAG, e.message)
            callback(GamebaseError.newError(
                DOMAIN,
                GamebaseError.INVALID_PARAMETER,
                e
            ))
            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Logger.w(TAG, e.message)
            // external library error
            callback(GamebaseError.newError(
                DOMAIN,
                6048,
                e
            ))
            return
        }

        // Reached only when ToastLogger.initialize returned normally.
        callback(null)
    }

    /**
     *
     * @suppress
     */
    fun initializeWithConfiguration(
        context: Context,
        loggerConfiguration: LoggerConfiguration
    ) {
        Logger.d(TAG, String.format("initialize(%s)", loggerConfiguration))

        // The zone type is uppercased with the default locale before conversion, so "real" becomes
        // "REAL". REAL is passed as the second argument to toServiceZone.
        val serviceZone = ServiceZone.toServiceZone(
            loggerConfiguration.zoneType.uppercase(Locale.getDefault()),
            ServiceZone.REAL
        )
        val configuration = ToastLoggerConfiguration.newBuilder()
            .setAppKey(loggerConfiguration.appKey)
            .setEnabledCrashReporter(loggerConfiguration.enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()

        // Unlike initializeWithCallback, any exception thrown here is not caught and reaches the
        // caller.
        ToastLogger.initialize(configuration)
    }

    /**
     *
     * @suppress
     */
    fun log(
        toastLogLevel: LogLevel,
        message: String,
        userFields: Map<String, String>
    ) {
        // Before initialization, the entry is dropped and only a warning is logged.
        if (!ToastLogger.isInitialized()) {
            Logger.w(TAG, "TOAST logger is not initialized.")
            return
        }

        ToastLogger.log(
            LogEntry.newBuilder()
                .setLogLevel(toastLogLevel)
                .setLogMessage(message)
                .setUserFields(userFields)
                .build()
        )
    }

    /**
     *
     * @suppress
     */
    fun setUserField(field: String, value: Any) {
        if (!ToastLogger.isInitialized()) {
            Logger.w(TAG, "TOAST logger is not initialized.")
            return
        }

        // value.toString() is used only for the debug line. The value itself goes to ToastLogger
        // unchanged as Any.
        Logger.d(TAG, String.format("setUserField(%s, %s)", field, value.toString()))
        ToastLogger.setUserField(field, value)
    }

    /**
     *
     * @suppress
     */
    fun setLoggerListener(listener: LoggerListener) {
        if (!ToastLogger.isInitialized()) {
            Logger.w(TAG, "TOAST logger is not initialized.")
            return
        }

        Logger.d(TAG, "setLoggerListener()")
        // A new adapter wraps the listener on each call.
        ToastLogger.setLoggerListener(LoggerListenerAdapter(listener))
    }

    /**
     *
     * @suppress
     */
    fun setCrashListener(listener: CrashListener) {
        if (!ToastLogger.isInitialized()) {
            Logger.w(TAG, "TOAST logger is not initialized.")
            return
        }

        Logger.d(TAG, "setCrashListener()")
        // Registered as the library's crash data adapter, so the library gets user fields from the
        // Gamebase CrashListener.
        ToastLogger.setCrashDataAdapter(CrashListenerAdapter(listener))
    }

    /**
     * Listener을 TOAST Logger 타입으로 변환해주는 클래스
     */
    private class LoggerListenerAdapter internal constructor(private val listener: LoggerListener) :
        ToastLoggerListener {

        override fun onSuccess(toastLogEntry: LogEntry) {
            // Each callback rebuilds the library LogEntry as a Gamebase LogEntry before passing it
            // on.
            listener.onSuccess(com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry))
        }

        override fun onFilter(
            toastLogEntry: LogEntry,
            toastLogFilter: LogFilter
        ) {
            val gamebaseLogEntry = com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry)
            // Only the filter's name is carried over to the Gamebase LogFilter.
            val gamebaseLogFilter =
                com.pridalio.android.gamebase.toastlogger.data.LogFilter(toastLogFilter.name)

            listener.onFilter(gamebaseLogEntry, gamebaseLogFilter)
        }

        override fun onSave(toastLogEntry: LogEntry) {
            listener.onSave(com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry))
        }

        override fun onError(toastLogEntry: LogEntry, e: Exception) {
            val gamebaseLogEntry = com.pridalio.android.gamebase.toastlogger.data.LogEntry(toastLogEntry)
            // external library error
            val gamebaseException = GamebaseError.newError(
                DOMAIN,
                6048,
                e
            )

            listener.onError(gamebaseLogEntry, gamebaseException)
        }
    }

    /**
     * CrashListener을 TOAST Logger 타입으로 변환해주는 클래스
     */
    private class CrashListenerAdapter internal constructor(private val listener: CrashListener) :
        CrashDataAdapter {

        override fun getUserFields(): MutableMap<String, Any> {
            // Returns the listener's userFields property as the crash user fields.
            return listener.userFields
        }
    }
}
