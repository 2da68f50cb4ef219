/*
 * Tracks connectivity as an int status and notifies listeners only when it changes. The
 * constructor reads the current status, then registers a receiver that maps each NetworkInfo
 * through toStatus and compares the result with lastStatus. Equal statuses are dropped, so moving
 * between two wifi networks notifies no one. Static helpers read the active network through
 * ConnectivityManager.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import com.pridalio.android.network.NetworkReceiver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The device's connectivity as the game layer counts it: -1 none, 0 mobile, 1 wifi, 2 any other
 * network. Listeners hear each change of that status.
 */
public final class NetworkManager {
    public interface NetworkStatusListener {
        void onStatusChanged(int networkStatus);
    }

    private final Context context;
    private final Set<NetworkStatusListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Seeded in the constructor before the receiver is registered. The first broadcast therefore
     * notifies only if it differs from the state at construction.
     */
    private int lastStatus;

    public NetworkManager(Context context) {
        // Keeps the application context rather than the one passed in, so an activity given here
        // is not held by the receiver.
        this.context = context.getApplicationContext();
        this.lastStatus = getNetworkStatus();
        com.pridalio.android.network.NetworkManager.registerReceiver(this.context, new NetworkReceiver() {
            @Override
            public void onReceive(@Nullable NetworkInfo info) {
                int status = toStatus(info);
                // For example, moving from wifi (1) to no network (-1) notifies listeners with -1.
                // A later broadcast that is still -1 is dropped.
                if (status != lastStatus) {
                    lastStatus = status;
                    for (NetworkStatusListener listener : listeners) {
                        listener.onStatusChanged(status);
                    }
                }
            }
        });
    }

    public void addListener(NetworkStatusListener listener) {
        listeners.add(listener);
    }

    public boolean isConnected() {
        return com.pridalio.android.network.NetworkManager.isConnected(context);
    }

    public int getNetworkStatus() {
        return toStatus(activeNetwork(context));
    }

    @Nullable
    public String getNetworkName() {
        return getNetworkName(context);
    }

    /**
     * @return the active network's type name, such as "WIFI", or null when none is connected
     */
    @Nullable
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        return (info != null && info.isConnected()) ? info.getTypeName() : null;
    }

    private static int toStatus(@Nullable NetworkInfo info) {
        // A network that exists but is not connected counts as none (-1), the same as having no
        // network.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return 0;
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            default:
                // Any connected type other than mobile and wifi, such as ethernet, counts as 2.
                return 2;
        }
    }

    @Nullable
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        return (manager != null) ? manager.getActiveNetworkInfo() : null;
    }
}
