/*
 * Game log levels, filled from the library's levels by toGbLogLevel.
 */
package com.pridalio.android.gamebase.toastlogger.data

/**
 * The level of a game log, as the logger library names it.
 */
enum class LogLevel {
    DEBUG, INFO, WARN, ERROR, FATAL, NONE
}

/**
 * Matches on name, so a library level with no same-named constant here makes valueOf throw
 * IllegalArgumentException.
 */
internal fun toGbLogLevel(level: com.pridalio.android.logger.LogLevel): LogLevel = LogLevel.valueOf(level.name)
