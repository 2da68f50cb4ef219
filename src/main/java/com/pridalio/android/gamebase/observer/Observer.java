/*
 * A single callback that is called with each ObserverMessage a registry sends out.
 */
package com.pridalio.android.gamebase.observer;

/**
 * A game's receiver of network, launching and heartbeat events.
 */
public interface Observer {
    void onUpdate(ObserverMessage message);
}
