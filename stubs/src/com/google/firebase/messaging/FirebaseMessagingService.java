/*
 * Stand-in for Firebase Cloud Messaging's service, the push cloud's entry into the app. A message
 * is delivered as a call of onMessageReceived, and a new token as a call of onNewToken, on the
 * service that the app declares.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

  public void onMessageReceived(@NonNull RemoteMessage message) {
  }

  public void onNewToken(@NonNull String token) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
