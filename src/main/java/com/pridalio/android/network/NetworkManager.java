/*
 * Reads the active network from ConnectivityManager and turns the connectivity broadcast into
 * NetworkReceiver callbacks.
 */
package com.pridalio.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NetworkManager {

  private NetworkManager() {
  }

  public static boolean isConnected(@NonNull Context context) {
    NetworkInfo info = getActiveNetworkInfo(context);
    // Returns false both when there is no active network and when the system service is
    // unavailable.
    return info != null && info.isConnected();
  }

  /**
   * Tells the receiver of every connectivity change from now on.
   */
  public static void registerReceiver(@NonNull Context context,
                                      @NonNull final NetworkReceiver receiver) {
    // Registering on the application context ties the receiver to the process, not to the caller's
    // component; each call adds another receiver.
    context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // The active network is looked up afresh on every broadcast, so the receiver gets the
        // state at delivery time, which may be null.
        receiver.onReceive(getActiveNetworkInfo(context));
      }
    }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Nullable
  private static NetworkInfo getActiveNetworkInfo(Context context) {
    ConnectivityManager manager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return (manager != null) ? manager.getActiveNetworkInfo() : null;
  }
}
