/*
 * One generic callback carries every system information change, whatever the type of its payload.
 */
package com.pridalio.android.gamebase.internal.listeners

/**
 * Hears changes of the system information, such as the store code.
 */
interface SystemInfoListener {
    fun <T> onSystemInfoChanged(data: T)
}
