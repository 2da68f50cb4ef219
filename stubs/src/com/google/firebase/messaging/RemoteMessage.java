/*
 * Stand-in for Firebase Cloud Messaging's message, built from a Bundle: "from" is the sender,
 * "notification.title" and "notification.body" form the notification part, and every other
 * string entry is data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

  private static final String FROM = "from";
  /**
   * Firebase uses gcm.notification. or gcm.n. keys instead.
   */
  private static final String TITLE = "notification.title";
  private static final String BODY = "notification.body";

  private final Bundle bundle;

  public RemoteMessage(@NonNull Bundle bundle) {
    this.bundle = bundle;
  }

  @Nullable
  public String getFrom() {
    return bundle.getString(FROM);
  }

  @NonNull
  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      // Unlike Firebase, keys such as collapse_key or those starting google. or gcm. stay in the
      // data.
      if (value instanceof String && !key.equals(FROM) && !key.equals(TITLE) && !key.equals(BODY)) {
        data.put(key, (String) value);
      }
    }
    return data;
  }

  @Nullable
  public Notification getNotification() {
    if (!bundle.containsKey(TITLE) && !bundle.containsKey(BODY)) {
      return null;
    }
    return new Notification(bundle.getString(TITLE), bundle.getString(BODY));
  }

  public static class Notification {
    private final String title;
    private final String body;

    Notification(@Nullable String title, @Nullable String body) {
      this.title = title;
      this.body = body;
    }

    @Nullable
    public String getTitle() {
      return title;
    }

    @Nullable
    public String getBody() {
      return body;
    }
  }
}
