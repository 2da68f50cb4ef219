/*
 * Callback for NetworkManager.registerReceiver, invoked once per connectivity broadcast.
 */
package com.pridalio.android.network;

import android.net.NetworkInfo;

import androidx.annotation.Nullable;

/**
 * Told of each connectivity change, with the active network or null when there is none.
 */
public interface NetworkReceiver {
  void onReceive(@Nullable NetworkInfo info);
}
