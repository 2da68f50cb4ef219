package com.pridalio.android.gamebase;

import android.content.Context;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Handles network status changing.
 */
final class NetworkStatusManager {
    /**
     * Null until init(). Until then the queries log an error and return false, -1 or null.
     */
    private NetworkManager networkManager;

    /**
     * A single listener instance, attached to the manager created in init().
     */
    NetworkManager.NetworkStatusListener networkListener = new NetworkManager.NetworkStatusListener() {
        @Override
        public void onStatusChanged(int networkStatus) {
            onNetworkStatusChanged(networkStatus);
        }
    };

    private NetworkStatusManager() {
    }

    /**
     * Return a instance of this class.
     *
     * @return default instance
     */
    public static NetworkStatusManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Initializes the network manager.
     *
     * @param context application context
     */
    public void init(Context context) {
        // Each call creates a new manager and attaches the listener to it.
        networkManager = new NetworkManager(context);
        networkManager.addListener(networkListener);
    }

    /**
     * Returns true if there is the connected network. Otherwise, returns false.
     *
     * <p>
     * Returns true if it is possible to access the Internet.
     * </p>
     *
     * @return true if it is possible to access the Internet
     */
    public boolean isConnected() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return false;
        }

        return networkManager.isConnected();
    }

    /**
     * Returns network connectivity status.
     *
     * @return network connectivity status, or -1 if the network manager is not initialized
     */
    public int getNetworkStatus() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return -1;
        }

        return networkManager.getNetworkStatus();
    }

    /**
     * Returns network name if it is connected.
     *
     * @return network name if it is connected, or null
     */
    @Nullable
    public String getNetworkName() {
        if (networkManager == null) {
            Logger.e("GamebaseNetworkManager", "Gamebase should be initialized first.");
            return null;
        }

        return networkManager.getNetworkName();
    }

    /**
     * Called when the network status is changed
     *
     * @param networkStatus the network status.
     */
    private void onNetworkStatusChanged(int networkStatus) {
        Logger.d("GamebaseNetworkManager", "onChangedStatus(" + networkStatus + ")");

        // Connectivity is checked again here rather than worked out from networkStatus; this only
        // chooses the log message.
        if (isConnected()) {
            Logger.v("GamebaseNetworkManager", "Network was connected");
        } else {
            Logger.v("GamebaseNetworkManager", "Network was disconnected");
        }

        // Observers get the raw code plus its name, for example code 1 with message "wifi".
        ObserverData observerData =
                new ObserverData.Builder("network")
                        .setCode(networkStatus)
                        .setMessage(networkTypeToString(networkStatus))
                        .build();

        ObserverManager.getInstance().dispatchData(observerData);
    }

    /**
     * Returns network type as string by network type.
     *
     * @param type the network type.
     * @return network type as string by network type.
     */
    private String networkTypeToString(int type) {
        // Codes map as -1 to "undefined", 0 to "mobile", 1 to "wifi" and 2 to "any". Any other
        // code also gives "undefined".
        String typeString = "undefined";
        switch (type) {
            case 2: {
                typeString = "any";
                break;
            }
            case 0: {
                typeString = "mobile";
                break;
            }
            case -1: {
                typeString = "undefined";
                break;
            }
            case 1: {
                typeString = "wifi";
                break;
            }
        }
        return typeString;
    }

    private static class InstanceHolder {
        private static final NetworkStatusManager instance = new NetworkStatusManager();
    }
}
