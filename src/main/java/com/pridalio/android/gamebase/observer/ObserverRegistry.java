/*
 * Gives two ways to reach the observers: dispatchData takes raw ObserverData, and notifyObservers
 * delivers a message that is already built.
 */
package com.pridalio.android.gamebase.observer;

/**
 * Keeps the game's observers and turns each event into messages for them.
 */
public interface ObserverRegistry {
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void clearObservers();

    void dispatchData(ObserverData data);

    void notifyObservers(ObserverMessage message);
}
