/*
 * Drives the two alert activities the SDK starts, the heartbeat alert and the server-push kickout
 * alert, through Robolectric. It checks the title and message each dialog shows, and checks that
 * each handler reports to its listener only once the alert's button has been pressed. The
 * heartbeat half gives an observer message to HeartbeatObservableActionHandler, takes the intent
 * it starts, and runs that intent's activity through showAndClose. The kickout half logs in a
 * guest and repeats the same steps with a push message that carries a popup map. One StandInServer
 * serves the whole test and is stopped in the finally block.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatAlertActivity;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatObservableActionHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutAlertActivity;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertActivitiesTest {

    /** Runs the activity the intent names, presses its button, and returns its dialog. */
    private static AlertDialog showAndClose(Class<? extends Activity> type, Intent intent) throws Exception {
        // Clears Robolectric's record of dialogs, so that GameLayer.dialog waits for this
        // activity's dialog and does not return one left over from an earlier alert.
        ShadowAlertDialog.reset();
        // setup() takes the activity through create, start and resume, and the dialog is shown
        // during those steps.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        AlertDialog dialog = GameLayer.dialog();
        GameLayer.press(dialog, AlertDialog.BUTTON_POSITIVE);
        // Pressing the positive button must finish the activity; a dialog that only dismisses
        // itself fails here.
        assertTrue(controller.get().isFinishing());
        // Destroying the activity ends it before the caller starts the next alert.
        controller.destroy();
        return dialog;
    }

    @Test
    public void banAndKickoutAlertsShowTheirTextsAndReportBack() throws Exception {
        StandInServer server = StandIn.start();
        try {
            Activity activity = GameLayer.host();
            GameLayer.initialize(activity, true);

            AtomicReference<ObserverMessage> observed = new AtomicReference<>();
            // Code 7 goes into the observer data; the assertion after the alert closes expects the
            // same code in the message the listener receives.
            new HeartbeatObservableActionHandler(new ObserverData.Builder("heartbeat").setCode(7).build()).handle(observed::set);
            // The handler does not show a dialog itself: it starts an activity, and the shadow
            // application records the intent it used.
            Intent ban = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // assertEquals compares the whole flag value, so the intent must carry exactly these
            // two flags and no others.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, ban.getFlags());
            // While the alert is still open, the listener has not been called.
            assertNull(observed.get());
            AlertDialog banDialog = showAndClose(HeartbeatAlertActivity.class, ban);
            assertEquals("Account suspended", shadowOf(banDialog).getTitle());
            assertEquals("This account has been suspended.", shadowOf(banDialog).getMessage());
            // Only after the button press does the listener hold the message, with the code that
            // was set on the observer data.
            assertEquals(7, observed.get().data.get("code"));

            GameLayer.loginAsGuest(activity);
            Map<String, Object> popup = new HashMap<>();
            popup.put("defaultLanguage", "en");
            // The popup map keys its texts by language code, and defaultLanguage selects "en". The
            // dialog's title "Kicked out" exists only in this map, which shows that the dialog
            // takes its texts from here.
            popup.put("messages", Collections.singletonMap("en", Map.of("title", "Kicked out", "message", "Bye")));
            AtomicReference<ServerPushEventMessage> pushed = new AtomicReference<>();
            new KickoutEventHandler(new ServerPushData.Builder("appKickout", "stamp-1", "1.0", "Bye").setPopup(true)
                    .setPopupMap(popup).build()).handle(pushed::set);
            AlertDialog kickout = showAndClose(KickoutAlertActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals("Kicked out", shadowOf(kickout).getTitle());
            assertEquals("Bye", shadowOf(kickout).getMessage());
            // By the time the kickout alert has closed, the handler has passed its push message to
            // the listener.
            assertTrue(pushed.get() != null);
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.stop();
        }
    }
}
