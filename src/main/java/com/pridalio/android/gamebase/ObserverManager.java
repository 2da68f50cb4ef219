package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.ObserverRegistry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The observer manager class.
 */
final class ObserverManager implements ObserverRegistry {
    /** The observer's list which has observers added. */
    private Set<Observer> observers = new CopyOnWriteArraySet<>();

    /** Creates the handler of an ObserverData. */
    public ObservableActionHandlerFactory dispatcher = new ObservableActionHandlerFactory();

    /** The observer message callback which is called when the handler handles an ObserverData. */
    private ObservableActionHandler.ResultCallback messageCallback = new ObservableActionHandler.ResultCallback() {
        @Override
        public void onMessage(ObserverMessage message) {
            // Every message a handler produces is passed to all observers.
            notifyObservers(message);
        }
    };

    private ObserverManager() {
    }

    /**
     * getInstance
     *
     * @return default instance
     */
    public static ObserverManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * addObserver.
     *
     * @param observer A Gamebase observer object.
     */
    @Override
    public void addObserver(Observer observer) {
        // A null observer is logged and ignored.
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.");
            return;
        }

        // add() returns false for an observer already present (by equals), so duplicates are
        // logged and not added.
        if (!observers.add(observer)) {
            Logger.w("GamebaseObserverManager", "Adding Observer failed. Gamebase already have a same observer.");
        }
    }

    /**
     * removeObserver.
     *
     * @param observer A Gamebase observer object.
     */
    @Override
    public void removeObserver(Observer observer) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.");
            return;
        }

        // Removing an observer that is not present only logs a warning.
        if (!observers.remove(observer)) {
            Logger.w("GamebaseObserverManager", "Removing Observer failed. Gamebase does not have the observer(" + observer.toString() + ").");
        }
    }

    /**
     * clearObservers.
     */
    @Override
    public void clearObservers() {
        observers.clear();
    }

    /**
     * dispatchData.
     *
     * @param data An ObserverData which is handled.
     */
    @Override
    public void dispatchData(ObserverData data) {
        // The factory builds a handler for the data. The handler reports back through
        // messageCallback, which fans out to the observers.
        ObservableActionHandler handler = dispatcher.createHandler(data);
        handler.handle(messageCallback);
    }

    /**
     * notifyObservers.
     *
     * @param msg An ObserverMessage for the observer
     */
    @Override
    public void notifyObservers(ObserverMessage msg) {
        // Iterates a snapshot of the copy-on-write set, so observers added or removed inside
        // onUpdate do not affect this pass. Each observer's exception is caught so the rest still
        // run.
        for (Observer observer : observers) {
            try {
                observer.onUpdate(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("GamebaseObserverManager", "The GamebaseObserver is null. Please check the observer callee.");
            }
        }
    }

    private static class InstanceHolder {
        /**
         * The holder class is initialized on first use, giving one lazily created instance.
         */
        public static final ObserverManager instance = new ObserverManager();
    }
}
