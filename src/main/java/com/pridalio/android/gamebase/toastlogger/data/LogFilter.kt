package com.pridalio.android.gamebase.toastlogger.data

/**
 * The filter that held a log back, by name.
 */
data class LogFilter(val name: String)
