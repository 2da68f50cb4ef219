/*
 * Runs the push SDK's message path under Robolectric, from an incoming data bundle to the posted
 * notification and the delivery receipts sent back to a shared StandInServer. Each test
 * initializes ToastSdk and ToastPush, then hands a Bundle to
 * FirebaseMessageReceiver.onMessageReceived and polls the shadow NotificationManager until a new
 * notification appears. Receipts are read from the server's push receipt list and kept only when
 * they carry this instance's receiptData, so counts such as "two receipts" mean RECEIVED then
 * OPENED for this test alone. Taps and buttons are replayed by pulling the saved Intent out of a
 * notification's PendingIntent and passing it to ToastNotificationService or
 * NotificationActionReceiver directly. The last tests check parsing, parceling and the default
 * channel.
 */
package com.pridalio.android.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pridalio.android.ServerUrl;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.analytics.ToastPushAnalyticsNotificationExtender;
import com.pridalio.android.push.fcm.FirebaseMessageReceiver;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.ToastNotification;
import com.pridalio.android.push.notification.ToastNotificationService;
import com.pridalio.android.push.notification.action.NotificationActionReceiver;
import com.pridalio.android.push.notification.util.UrlBitmapFetcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A received message in the background: its notification, a tap on it and its buttons, with the
 * delivery receipts on the stand-in push collector; then the parsing and channel rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobsTest {

  /**
   * A format string: receive replaces %s with the path of a local PNG, so the media image is read
   * from a file. It has three buttons; the third, SHARE, is expected to parse as UNKNOWN and to
   * add no action, which is why the posted notification has two actions.
   */
  private static final String RICH = "{\"group\":{\"key\":\"news\",\"description\":\"News\"},"
      + "\"buttons\":[{\"buttonType\":\"REPLY\",\"name\":\"Reply\",\"hint\":\"Say\"},"
      + "{\"buttonType\":\"DISMISS\",\"name\":\"Close\"},{\"buttonType\":\"SHARE\"}],"
      + "\"media\":{\"mediaType\":\"IMAGE\",\"source\":\"%s\",\"expandable\":true}}";
  /**
   * Static so one server serves every test in the class; the first setUp starts it and stopServer
   * stops it after the last test.
   */
  private static StandInServer server;

  private Application app;
  /** Marks this test's receipts: a receipt of the test before may still arrive. */
  private final String receiptData = "receipt-" + System.nanoTime();
  private NotificationManager manager;
  private ShadowNotificationManager notifications;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // The first test starts the server; later tests reuse it and write its base URL under
    // ServerUrl.META_KEY again for the new test's application, which also undoes the redirect made
    // by the receipt-retry test.
    if (server == null) {
      server = StandIn.start();
    } else {
      StandIn.metaData(ServerUrl.META_KEY, server.baseUrl());
    }
    ToastSdk.initialize(app);
    ToastPush.initialize("FCM", ToastPushConfiguration.newBuilder(app, "example-push-appkey").build());
    // Clearing drops earlier receipts, but one from the previous test can still land afterwards,
    // hence the receiptData filter in receipts().
    server.push().receipts().clear();
    manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    notifications = shadowOf(manager);
    // The host app's launcher activity, which a tap opens.
    ComponentName launcher = new ComponentName(app, Activity.class);
    // Registers Activity with a MAIN/LAUNCHER filter so the app has a launch activity to resolve;
    // the tap test expects exactly this activity to be started.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** Delivers a message with analytics on, the way the push cloud does, and awaits its notification. */
  private Notification receive(String rich) throws Exception {
    // A real 16x8 PNG on disk gives the rich message's media source something readable, so the
    // test can assert a picture in the notification.
    File image = new File(app.getFilesDir(), "picture.png");
    try (FileOutputStream out = new FileOutputStream(image)) {
      Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Bundle data = new Bundle();
    data.putString("from", "sender-1");
    data.putString("messageId", "message-1");
    // The HTML title only turns into plain "Hello" because the style below turns on useHtmlStyle;
    // without it the tags would remain in EXTRA_TITLE.
    data.putString("title", "<b>Hello</b>");
    data.putString("body", "World");
    data.putString("style", "{\"useHtmlStyle\":true}");
    // Asks for delivery receipts and tags them with this test's marker, which receipts() filters
    // on.
    data.putString("messageDeliveryReceipt", "true");
    data.putString("messageDeliveryReceiptData", receiptData);
    // A null rich argument sends a plain message with no group, buttons or media.
    if (rich != null) {
      data.putString("richMessage", String.format(rich, image.getPath()));
    }
    // Snapshot of what is already posted, so a second receive in the same test, as in the channel
    // test, returns only its own new notification.
    List<Notification> before = notifications.getAllNotifications();
    // Robolectric builds the service so it has a context; the message is delivered by calling the
    // callback directly rather than through a messaging backend.
    Robolectric.buildService(FirebaseMessageReceiver.class).create().get()
        .onMessageReceived(new RemoteMessage(data));
    List<Notification> posted = new ArrayList<>();
    // The predicate runs repeatedly, so posted is cleared each round to avoid collecting
    // duplicates; group summaries are skipped so a grouped message returns its own notification.
    StandIn.await(() -> {
      posted.clear();
      for (Notification notification : notifications.getAllNotifications()) {
        if (!before.contains(notification) && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
          posted.add(notification);
        }
      }
      return !posted.isEmpty();
    });
    return posted.get(0);
  }

  /**
   * Waits until exactly count receipts carry this marker and returns the last; for count 2 that is
   * index 1, the event after the first RECEIVED.
   */
  private JsonObject awaitReceipt(int count) throws InterruptedException {
    StandIn.await(() -> receipts().size() == count);
    return receipts().get(count - 1);
  }

  private List<JsonObject> receipts() {
    List<JsonObject> mine = new ArrayList<>();
    for (JsonObject receipt : server.push().receipts()) {
      if (receiptData.equals(receipt.get("messageDeliveryReceiptData").getAsString())) {
        mine.add(receipt);
      }
    }
    return mine;
  }

  @Test
  public void backgroundMessagePostsItsNotificationAndSendsReceived() throws Exception {
    // Records the isForeground flag; delivery through the messaging service counts as background,
    // so the expected list is [false].
    List<Boolean> heard = new ArrayList<>();
    ToastPush.setOnReceiveMessageListener((message, isForeground) -> heard.add(isForeground));

    Notification notification = receive(RICH);
    assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("World", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals("news", notification.getGroup());
    // REPLY and DISMISS become actions; the SHARE button adds none.
    assertEquals(2, notification.actions.length);
    assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

    JsonObject receipt = awaitReceipt(1);
    assertEquals("RECEIVED", receipt.get("eventType").getAsString());
    assertEquals(receiptData, receipt.get("messageDeliveryReceiptData").getAsString());
    // The receive listener may run after the notification is posted, so this waits instead of
    // asserting at once.
    StandIn.await(() -> heard.equals(List.of(false)));
  }

  @Test
  public void tapSendsOpenedTellsTheClickListenerAndOpensTheApp() throws Exception {
    List<String> clicked = new ArrayList<>();
    ToastNotification.setOnClickListener(message -> clicked.add(message.getMessageId()));
    Notification notification = receive(null);
    awaitReceipt(1);

    // A tap does not open the activity directly: the content intent targets
    // ToastNotificationService, which sends OPENED, calls the click listener and then starts the
    // launcher activity.
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(ToastNotificationService.class.getName(), tap.getComponent().getClassName());
    // startCommand(0, 1) passes flags 0 and start id 1, delivering the tap intent to the service
    // as the system would.
    Robolectric.buildService(ToastNotificationService.class, tap).create().startCommand(0, 1);

    // The second receipt with this marker must be OPENED, following the RECEIVED from delivery.
    assertEquals("OPENED", awaitReceipt(2).get("eventType").getAsString());
    StandIn.await(() -> clicked.equals(List.of("message-1")));
    assertEquals(Activity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    // An extender given no intent also opens the app.
    ToastPushMessage message = new ToastPushMessage(app, "FCM", "T", "B", new HashMap<>());
    // With a null intent, the extender still wraps an open intent; the real one rides as a
    // parcelable extra inside the content intent and resolves to the launcher activity.
    Notification extended = new ToastPushAnalyticsNotificationExtender(null)
        .extend(app, message, new NotificationCompat.Builder(app, "c")).build();
    PendingIntent open = shadowOf(extended.contentIntent).getSavedIntent()
        .getParcelableExtra("com.pridalio.android.push.notification.contentIntent");
    assertEquals(Activity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void aReceiptAnsweredWithAnUnreadableBodyIsSentAgain() throws Exception {
    AtomicInteger posts = new AtomicInteger();
    // Port 0 lets the system pick a free loopback port; this collector replaces the StandIn server
    // for this test only.
    HttpServer collector = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    collector.createContext("/push/", exchange -> {
      // Only posts carrying this test's marker count, so a late receipt from another test cannot
      // satisfy the wait.
      if (new String(exchange.getRequestBody().readAllBytes()).contains(receiptData)) {
        posts.incrementAndGet();
      }
      // Answers 200 with the two-byte body "{}", which has no result header, so the SDK treats the
      // receipt as not accepted and posts it again; two matching posts prove the resend.
      exchange.sendResponseHeaders(200, 2);
      exchange.getResponseBody().write("{}".getBytes());
      exchange.close();
    });
    collector.start();
    StandIn.metaData(ServerUrl.META_KEY, "http://127.0.0.1:" + collector.getAddress().getPort());
    try {
      receive(null);
      StandIn.await(() -> posts.get() >= 2);
    } finally {
      StandIn.metaData(ServerUrl.META_KEY, server.baseUrl());
      collector.stop(0);
    }
  }

  @Test
  public void anImageServerThatNeverAnswersGivesNoImage() throws Exception {
    // The socket accepts connections at the TCP level but never reads or replies, so the fetch
    // must give up on its own; get with a 20-second limit keeps the test from hanging and expects
    // a null bitmap.
    try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      String url = "http://127.0.0.1:" + silent.getLocalPort() + "/picture.png";
      assertNull(new UrlBitmapFetcher(0).fetch(app, url).get(20, TimeUnit.SECONDS));
    }
  }

  @Test
  public void buttonsReplyAndDismissThenTellTheActionListener() throws Exception {
    List<PushAction> actions = new ArrayList<>();
    ToastNotification.setOnActionListener(actions::add);
    Notification notification = receive(RICH);
    awaitReceipt(1);

    Notification.Action reply = notification.actions[0];
    Intent replyIntent = shadowOf(reply.actionIntent).getSavedIntent();
    Bundle typed = new Bundle();
    // Fills the reply's RemoteInput under its own result key and adds it to the saved intent, as
    // the system does when the user types a reply.
    typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "See you");
    RemoteInput.addResultsToIntent(reply.getRemoteInputs(), replyIntent, typed);
    new NotificationActionReceiver().onReceive(app, replyIntent);
    // The second action is DISMISS, sent straight to the receiver with no input.
    new NotificationActionReceiver().onReceive(app, shadowOf(notification.actions[1].actionIntent).getSavedIntent());

    StandIn.await(() -> actions.size() == 2);
    assertEquals(PushAction.ActionType.REPLY, actions.get(0).getActionType());
    assertEquals("See you", actions.get(0).getUserText().toString());
    assertEquals(PushAction.ActionType.DISMISS, actions.get(1).getActionType());
    // A dismiss is no OPENED event; the reply is.
    assertEquals("OPENED", awaitReceipt(2).get("eventType").getAsString());
    // Gives a stray third receipt time to arrive; the count staying at 2 shows that dismiss sends
    // no OPENED.
    Thread.sleep(300);
    assertEquals(2, receipts().size());
    // Handling an action cancels the notification, so its id no longer finds a posted
    // notification.
    assertNull(notifications.getNotification(actions.get(0).getNotificationId()));
  }

  @Test
  public void messagesParseTheirStyleBadgeAndRichPartAndSurviveAParcel() {
    Map<String, String> data = new HashMap<>();
    data.put("style", "{\"useHtmlStyle\":true}");
    data.put("badge", "3");
    data.put("richMessage", RICH);
    ToastPushMessage message = new ToastPushMessage(app, "FCM", "<i>T</i>", "B", data);
    // The title's HTML becomes a Spanned because the style turns on useHtmlStyle.
    assertTrue(message.getTitle() instanceof Spanned);
    assertEquals(3, message.getBadgeNumber());
    // A badge that is not a number parses as 0 rather than failing the message.
    data.put("badge", "three");
    assertEquals(0, new ToastPushMessage(app, "FCM", "T", null, data).getBadgeNumber());
    assertEquals(ButtonInfo.ButtonType.UNKNOWN, message.getRichMessage().getButtons().get(2).getButtonType());

    // Round trip through a Parcel; setDataPosition(0) rewinds before reading, otherwise
    // createFromParcel would start at the end.
    Parcel parcel = Parcel.obtain();
    message.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    ToastPushMessage copy = ToastPushMessage.CREATOR.createFromParcel(parcel);
    // The Spanned title comes back from the parcel as text whose string form drops the tags.
    assertEquals("T", copy.getTitle().toString());
    assertEquals("news", copy.getRichMessage().getGroup().getKey());
    assertEquals("Say", copy.getRichMessage().getButtons().get(0).getHint());

    // A buttons array holding a number instead of an object makes the whole rich part null, not
    // just the bad button.
    data.put("richMessage", "{\"buttons\":[1]}");
    assertNull(new ToastPushMessage(app, "FCM", "T", null, data).getRichMessage());
  }

  @Test
  public void aDefaultChannelSetByTheAppCarriesTheNotifications() throws Exception {
    // Until the app sets one, the default channel is the SDK's own.
    String toastChannel = receive(null).getChannelId();
    // Before the app sets a channel, notifications use the SDK's own channel, whose id starts with
    // "TOAST-" and which is created on the manager.
    assertTrue(toastChannel.startsWith("TOAST-"));
    assertNotNull(manager.getNotificationChannel(toastChannel));
    // Setting the default both stores the id and creates the channel, and the next message is
    // posted on it.
    ToastNotification.setDefaultNotificationChannel(app, "game-news", "Game news");
    assertEquals("game-news", ToastNotification.getDefaultNotificationChannelId(app));
    assertNotNull(manager.getNotificationChannel("game-news"));

    assertEquals("game-news", receive(null).getChannelId());
  }
}
