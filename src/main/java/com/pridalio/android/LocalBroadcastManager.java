/*
 * Keeps a process-wide list of receiver and filter pairs. sendBroadcast matches the intent against
 * every filter under the lock, then delivers to the matched receivers later on the main thread
 * through one posted Runnable. Delivery is therefore always asynchronous, even when sent from the
 * main thread, and receivers run in registration order.
 */
package com.pridalio.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: receivers registered here get matching intents on the main thread.
 */
public final class LocalBroadcastManager {

  private static LocalBroadcastManager instance;

  private final Context appContext;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<Registration> registrations = new ArrayList<>();

  private LocalBroadcastManager(Context appContext) {
    this.appContext = appContext;
  }

  @NonNull
  public static synchronized LocalBroadcastManager getInstance(@NonNull Context context) {
    if (instance == null) {
      // Holding only the application context keeps an Activity passed in from being retained by
      // the singleton.
      instance = new LocalBroadcastManager(context.getApplicationContext());
    }
    return instance;
  }

  public synchronized void registerReceiver(@NonNull BroadcastReceiver receiver,
                                            @NonNull IntentFilter filter) {
    registrations.add(new Registration(receiver, filter));
  }

  public synchronized void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
    // Walks backwards so a removal does not shift the entries still to be checked; every
    // registration of that receiver goes, matched by identity.
    for (int i = registrations.size() - 1; i >= 0; i--) {
      if (registrations.get(i).receiver == receiver) {
        registrations.remove(i);
      }
    }
  }

  /**
   * @return whether any receiver matched the intent.
   */
  public boolean sendBroadcast(@NonNull final Intent intent) {
    // Matches are copied out under the lock so delivery runs without it; a receiver matched here
    // still gets the intent if it is unregistered before the post runs.
    final List<BroadcastReceiver> receivers = new ArrayList<>();
    synchronized (this) {
      for (Registration registration : registrations) {
        // IntentFilter.match returns a negative code on a mismatch; the last argument is only a
        // log tag.
        if (registration.filter.match(intent.getAction(), intent.getType(), intent.getScheme(),
            intent.getData(), intent.getCategories(), "LocalBroadcastManager") >= 0) {
          receivers.add(registration.receiver);
        }
      }
    }
    if (receivers.isEmpty()) {
      return false;
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        for (BroadcastReceiver receiver : receivers) {
          receiver.onReceive(appContext, intent);
        }
      }
    });
    return true;
  }

  private static class Registration {
    final BroadcastReceiver receiver;
    final IntentFilter filter;

    Registration(BroadcastReceiver receiver, IntentFilter filter) {
      this.receiver = receiver;
      this.filter = filter;
    }
  }
}
