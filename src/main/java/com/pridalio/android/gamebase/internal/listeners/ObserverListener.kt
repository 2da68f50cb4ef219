/*
 * Lets internal code subscribe to heartbeat observer events, as one kind of HeartbeatListener.
 */
package com.pridalio.android.gamebase.internal.listeners

import com.pridalio.android.gamebase.observer.ObserverData

/**
 * Hears the observer events of the heartbeat.
 */
interface ObserverListener : HeartbeatListener {
    fun onObserverData(observerData: ObserverData)
}
