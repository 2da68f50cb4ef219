/*
 * Stand-in for Firebase Cloud Messaging's token source, the push cloud. It issues a token
 * computed on this machine: random, and kept for the life of the process unless a test's own call,
 * issueNewToken, has the cloud issue a new one.
 */
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  private volatile String token = newToken();

  @NonNull
  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  @NonNull
  public Task<String> getToken() {
    // Complete on return; Firebase's getToken task may complete later, once a token is fetched.
    return new Task<>(token, null);
  }

  /** A test's own call, on the cloud's side: a new token replaces the current one. */
  @NonNull
  public String issueNewToken() {
    token = newToken();
    return token;
  }

  private static String newToken() {
    return "standin-fcm-" + UUID.randomUUID();
  }
}
