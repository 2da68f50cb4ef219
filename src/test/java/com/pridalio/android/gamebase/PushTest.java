/*
 * Registers push for a guest user, reads the registration back, and then delivers two messages
 * straight to the game's FCM receiver service. The test first checks the token the push server
 * stored under the push app key, and that queryPush returns the same settings. It then fakes a
 * launcher activity and app icon in the package manager and calls onMessageReceived twice. Both
 * messages must post notification 1 on the Gamebase channel, the second replacing the first. The
 * second message drops the image and sets colors that cannot be parsed.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.push.fcm.FirebaseMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void registerAndQueryReachThePushServerAndAMessagePostsTheGameNotification() throws Exception {
        StandInServer server = StandIn.start();
        try {
            Activity activity = GameLayer.host();
            GameLayer.initialize(activity, false);
            String user = GameLayer.loginAsGuest(activity);

            // The callback's error is wrapped in an array so that a null error (success) can be
            // told apart from no callback yet.
            AtomicReference<GamebaseException[]> registered = new AtomicReference<>();
            // The arguments turn push on, accept ads, refuse night ads and set language "ko". The
            // token asserts and the queryPush asserts below check each of these.
            Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, false, "ko"),
                    e -> registered.set(new GamebaseException[] {e}));
            StandIn.await(() -> registered.get() != null);
            assertNull(registered.get()[0]);
            // The test takes the first token stored under this push app key, and only one
            // registration has been made.
            JsonObject token = server.push().tokens("example-push-appkey").values().iterator().next();
            assertEquals(user, token.get("uid").getAsString());
            assertEquals("ko", token.get("language").getAsString());
            assertTrue(token.get("isAdAgreement").getAsBoolean());
            assertFalse(token.get("isNightAdAgreement").getAsBoolean());

            AtomicReference<PushConfiguration> queried = new AtomicReference<>();
            // The error is ignored, so a failed query would leave the reference null and fail the
            // wait.
            Gamebase.Push.queryPush(activity, (configuration, e) -> queried.set(configuration));
            StandIn.await(() -> queried.get() != null);
            assertTrue(queried.get().pushEnabled);
            assertTrue(queried.get().adAgreement);
            assertFalse(queried.get().adAgreementNight);
            assertEquals("ko", queried.get().displayLanguageCode);

            // A message reaches the game's receiver, which posts the game's notification.
            Application app = RuntimeEnvironment.getApplication();
            // Adds an activity with a MAIN/LAUNCHER filter and sets the app icon, so the package
            // the receiver sees has both.
            ComponentName launcher = new ComponentName(app, Activity.class);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
            app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
            Bundle data = new Bundle();
            data.putString("from", "sender-1");
            data.putString("title", "Gift");
            data.putString("body", "A present is waiting");
            // An icon URL that names a platform drawable rather than a web address.
            data.putString("gamebase_push_icon_url", "android:drawable/star_on");
            // Builds the service through create and then calls onMessageReceived directly, without
            // any Firebase delivery.
            Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(new RemoteMessage(data));
            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
            // The notification may be posted off the test thread, hence the wait on id 1.
            StandIn.await(() -> notifications.getNotification(1) != null);
            Notification notification = notifications.getNotification(1);
            assertEquals("Gamebase Notification", notification.getChannelId());
            assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
            // The notification uses a custom content view, not the standard template.
            assertEquals(com.pridalio.android.R.layout.push_remote_view_layout, notification.contentView.getLayoutId());

            // The next message has no image, and colors that do not parse: it still posts, with
            // the app icon.
            data.remove("gamebase_push_icon_url");
            // The title changes so that the wait below can tell the new notification from the
            // first one, which also has id 1.
            data.putString("title", "Gift 2");
            data.putString("gamebase_push_title_color", "pink");
            data.putString("gamebase_push_body_color", "pink");
            Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(new RemoteMessage(data));
            // Waiting for non-null alone would pass at once on the first message's notification,
            // so the title check is what waits for the replacement.
            StandIn.await(() -> notifications.getNotification(1) != null
                    && "Gift 2".equals(notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE)));
            // Inflates the remote view to inspect it. The icon must have a drawable even with no
            // image URL and with colors that do not parse.
            View view = notifications.getNotification(1).contentView.apply(app, null);
            assertNotNull(((ImageView) view.findViewById(com.pridalio.android.R.id.notification_icon)).getDrawable());
        } finally {
            server.stop();
        }
    }
}
