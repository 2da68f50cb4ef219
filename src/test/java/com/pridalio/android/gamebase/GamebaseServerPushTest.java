/*
 * Drives a kickout from the StandIn gateway through a logged-in game and checks the order of
 * effects. The SDK starts KickoutAlertActivity and clears the user id first. Registered
 * ServerPushEvent listeners get the message only after the alert's button is pressed and the
 * activity ends. A removed listener hears nothing, a push type the SDK does not handle goes
 * straight to the listeners, and after removeAllServerPushEvent no listener is left.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutAlertActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Server push: a kickout reaches the game's events after its alert.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseServerPushTest {

    /**
     * This is kept in a field so tearDown can stop the server even when an assertion fails
     * mid-test.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aKickoutLogsOutAndReachesTheEventsAfterItsAlert() throws Exception {
        server = StandIn.start();
        Activity activity = GamebaseStandIn.initialize();
        login(activity);
        // These are copy-on-write lists, so the test thread can read them while callbacks append
        // from another thread.
        List<ServerPushEventMessage> received = new CopyOnWriteArrayList<>();
        List<ServerPushEventMessage> removed = new CopyOnWriteArrayList<>();
        // The listener is held in a variable so the very instance that was added is the one passed
        // to removeServerPushEvent.
        ServerPushEvent removedEvent = removed::add;
        Gamebase.addServerPushEvent(received::add);
        Gamebase.addServerPushEvent(removedEvent);
        Gamebase.removeServerPushEvent(removedEvent);

        server.gateway().kickout("appKickout", "Bye");
        Intent alert = awaitStartedActivity();
        assertEquals(KickoutAlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Kicked out", alert.getStringExtra("alertTitle"));
        // The logout happens while the alert is still up: the user id is gone and no listener has
        // been called yet.
        StandIn.await(() -> Gamebase.getUserID() == null);
        assertTrue(received.isEmpty());

        // The message reaches the listeners only after the alert activity is built from the
        // captured intent and its button is pressed.
        close(Robolectric.buildActivity(KickoutAlertActivity.class, alert).setup());
        StandIn.await(() -> received.size() == 1);
        assertEquals("appKickout", received.get(0).type);
        assertEquals("Bye", received.get(0).data);
        assertTrue(removed.isEmpty());

        // A type the SDK does not handle goes to the events at once; none are left after removeAll.
        server.gateway().kickout("notice", "Hello");
        StandIn.await(() -> received.size() == 2);
        Gamebase.removeAllServerPushEvent();
        server.gateway().kickout("notice", "Hello again");
        // The sleep gives the third push time to be handled before the count is checked. A count
        // still at 2 shows that no listener remained.
        Thread.sleep(300);
        StandIn.await(() -> true);
        assertEquals(2, received.size());
    }

    /**
     * Logs in as guest, fails the test on any error, and returns the user id from the token.
     */
    static String login(Activity activity) throws InterruptedException {
        GamebaseStandIn.Result<AuthToken> login = new GamebaseStandIn.Result<>();
        Gamebase.login(activity, "guest", login);
        assertNull(login.error);
        return login.get().getUserId();
    }

    /**
     * getNextStartedActivity removes each intent it returns, so the array keeps the intent the
     * condition saw instead of fetching a second one.
     */
    static Intent awaitStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        StandIn.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Presses the alert's button, then lets the activity end. */
    static void close(ActivityController<? extends Activity> alert) {
        // The latest dialog is the one the alert activity showed during setup. The main looper is
        // idled after the click so the button's handlers run before isFinishing is checked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.get().isFinishing());
        alert.destroy();
    }
}
