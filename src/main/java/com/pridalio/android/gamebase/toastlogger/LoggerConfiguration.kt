package com.pridalio.android.gamebase.toastlogger

/**
 * The game's own logger settings: the logger app key, its zone ("real", "beta" or "alpha") and
 * whether crashes are reported.
 */
data class LoggerConfiguration @JvmOverloads constructor(
    val appKey: String,
    val zoneType: String = "real",
    val enableCrashReporter: Boolean = true
)
