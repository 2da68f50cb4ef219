/*
 * Stand-in for Firebase Cloud Messaging's token source, the push cloud. It issues a token
 * computed on this machine: random, and kept for the life of the process.
 */
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  private final String token = "standin-fcm-" + UUID.randomUUID();

  @NonNull
  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  @NonNull
  public Task<String> getToken() {
    return new Task<>(token, null);
  }
}
