/*
 * Checks that, once a member is banned, the heartbeat sent when the app returns to the foreground
 * leads to HeartbeatAlertActivity. Observers receive the heartbeat message only after that alert
 * has been closed. The test starts through GamebaseInitProvider and GamebaseStandIn, logs in with
 * GamebaseServerPushTest.login, and counts heartbeat requests at the gateway to tell each stage
 * apart.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatAlertActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The heartbeat runs after login; a banned member's heartbeat reaches the game's observers after
 * its alert.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseHeartbeatTest {

    /**
     * Assigned inside the test and stopped in tearDown after it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHeartbeatOfABannedMemberReachesTheObserversAfterItsAlert() throws Exception {
        server = StandIn.start();
        ToastSdk.initialize(RuntimeEnvironment.getApplication());
        // Creating the provider runs the start-up that the manifest declares for process start.
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        GamebaseConfiguration configuration = GamebaseStandIn.configuration().enablePopup(true).build();
        GamebaseStandIn.initialize(host.get(), configuration);
        String userId = GamebaseServerPushTest.login(host.get());
        // Logging in sends the first heartbeat; waiting for exactly one fixes the count before the
        // ban.
        StandIn.await(() -> heartbeats() == 1);
        List<ObserverMessage> messages = new CopyOnWriteArrayList<>();
        // The observer is added after the first heartbeat, so only what follows the ban is
        // collected.
        Gamebase.addObserver(messages::add);

        // The gateway marks this member as banned, so the reply to its next heartbeat reports the
        // ban.
        server.gateway().ban(userId, "TEMPORARY", "Cheating");
        // A new initialize lets the next return to the foreground send a heartbeat at once.
        GamebaseStandIn.initialize(host.get(), configuration);
        // Moving the host to the background and back to the foreground is what sends the next
        // heartbeat.
        host.pause().stop();
        host.start().resume();
        Intent alert = GamebaseServerPushTest.awaitStartedActivity();
        // Exactly two: the heartbeat after login and the one on returning to the foreground.
        assertEquals(2, heartbeats());
        assertEquals(HeartbeatAlertActivity.class.getName(), alert.getComponent().getClassName());
        // The alert has been started, but the observers have not yet been told.
        assertTrue(messages.isEmpty());

        GamebaseServerPushTest.close(Robolectric.buildActivity(HeartbeatAlertActivity.class, alert).setup());
        StandIn.await(() -> !messages.isEmpty());
        assertEquals("heartbeat", messages.get(0).type);
        // After the alert closes, the message arrives with type "heartbeat" and code 7 in its
        // data.
        assertEquals(7, messages.get(0).data.get("code"));
    }

    /**
     * Counts all heartbeat requests recorded since the server started, so the number only grows
     * within a test.
     */
    private long heartbeats() {
        return server.gateway().requests().stream()
                .filter(r -> r.getAsJsonObject("header").get("apiId").getAsString().equals("heartbeat")).count();
    }
}
