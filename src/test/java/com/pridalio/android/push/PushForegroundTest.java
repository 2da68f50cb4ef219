/*
 * Initialises ToastPush for FCM and registers AppReceiver for ToastPushMessageHandler.ACTION, both
 * in the package manager and at runtime. It also sets a listener and starts an activity so the app
 * is in the foreground. A RemoteMessage built from a Bundle is then fed to
 * FirebaseMessageReceiver, and the test waits until both the receiver and the listener have been
 * called before it checks the title, the sender and that no notification was posted.
 */
package com.pridalio.android.push;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.fcm.FirebaseMessageReceiver;
import com.pridalio.android.push.message.ToastRemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A message received in the foreground goes to the app's receiver and the listener, not to a
 * notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushForegroundTest {

  /** The app's receiver of push messages. */
  public static class AppReceiver extends ToastPushMessageReceiver {
    /**
     * Static, so messages reach the test whichever AppReceiver instance gets them; it is never
     * cleared, and the test expects exactly one entry.
     */
    static final List<ToastRemoteMessage> received = new ArrayList<>();

    @Override
    public void onMessageReceived(@NonNull Context context, @NonNull ToastRemoteMessage message) {
      received.add(message);
    }
  }

  @Test
  public void foregroundMessageGoesToTheAppsReceiverAndTheListener() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ToastSdk.initialize(app);
    ToastPush.initialize("FCM", ToastPushConfiguration.newBuilder(app, "example-push-appkey").build());
    ComponentName receiver = new ComponentName(app, AppReceiver.class);
    // Declaring the receiver with the action's filter lets the package manager find it as the
    // app's receiver.
    shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
    shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
        new IntentFilter(ToastPushMessageHandler.ACTION));
    // As the system would for the receiver that the app declares.
    app.registerReceiver(new AppReceiver(), new IntentFilter(ToastPushMessageHandler.ACTION));
    List<Boolean> heard = new ArrayList<>();
    ToastPush.setOnReceiveMessageListener((message, isForeground) -> heard.add(isForeground));
    // Creating and starting an activity puts the app in the foreground, so the message takes the
    // foreground path.
    Robolectric.buildActivity(Activity.class).create().start();

    Bundle data = new Bundle();
    data.putString("from", "sender-1");
    data.putString("messageId", "message-2");
    // The title is given under the notification.title data key and must come back as the message
    // title Hi.
    data.putString("notification.title", "Hi");
    Robolectric.buildService(FirebaseMessageReceiver.class).create().get()
        .onMessageReceived(new RemoteMessage(data));

    // Delivery is asynchronous, and both the receiver and the listener must have heard the message
    // before anything is checked.
    StandIn.await(() -> AppReceiver.received.size() == 1 && heard.size() == 1);
    assertEquals("Hi", AppReceiver.received.get(0).getMessage().getTitle());
    assertTrue(AppReceiver.received.get(0).toString().contains("sender-1"));
    // The listener's flag reports that the message arrived in the foreground.
    assertTrue(heard.get(0));
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // No notification may be posted for a message received in the foreground.
    assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
  }
}
