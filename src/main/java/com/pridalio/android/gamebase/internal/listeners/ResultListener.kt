package com.pridalio.android.gamebase.internal.listeners

/**
 * Listener that receives a result.
 */
interface ResultListener {

    /**
     * Receives the result.
     *
     * @param result the result
     */
    fun <T> onResult(result: T)
}
