/*
 * Runs a full initialize against a launching reply edited into a sandbox app with a notice, then
 * follows a later status change. The UI steps come in a fixed order: the sandbox toast and notice
 * dialog appear during initialize. The initialize callback stays unset while the notice or its
 * detail page is up, and only the notice's negative button lets it complete. The test then checks
 * that a refetched status reaches observers and the Launching getters, and that a directly built
 * LaunchingManager answers updateLaunchingStatus before it has any launching info.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchingFlowTest {
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initializeShowsSandboxToastAndNoticeThenAStatusChangeReachesObservers() throws Exception {
        server = StandIn.start();
        // The launching object is edited before the host and initialize run, and the toast and
        // notice asserted below depend on these edits.
        JsonObject launching = GameLayer.launching(server);
        launching.addProperty("appTypeCode", "SANDBOX");
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "Event");
        notice.addProperty("message", "Double gems today");
        notice.addProperty("url", "https://notice.example/event");
        launching.add("notice", notice);
        Activity activity = GameLayer.host();

        AtomicReference<Object[]> result = new AtomicReference<>();
        Gamebase.initialize(activity, GameLayer.configuration(true), (info, e) -> result.set(new Object[] {info, e}));
        AlertDialog noticeDialog = GameLayer.dialog();
        assertEquals("Sandbox environment...", ShadowToast.getTextOfLatestToast());
        assertEquals("Double gems today", shadowOf(noticeDialog).getMessage());

        // The detail button opens the notice page; its result shows the notice again.
        GameLayer.press(noticeDialog, AlertDialog.BUTTON_POSITIVE);
        // The detail button starts WebViewActivity for a result with request code 38294, passing
        // the notice's address as the url extra.
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38294, page.requestCode);
        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("https://notice.example/event", page.intent.getStringExtra("url"));
        // The reset makes dialog() return the notice shown again rather than the first one.
        ShadowAlertDialog.reset();
        // Passing the result through Gamebase.onActivityResult with the same request code shows
        // the notice again, and the initialize callback is still unset here.
        Gamebase.onActivityResult(38294, Activity.RESULT_CANCELED, new Intent());
        AlertDialog again = GameLayer.dialog();
        assertNull(result.get());
        GameLayer.press(again, AlertDialog.BUTTON_NEGATIVE);
        StandIn.await(() -> result.get() != null);

        assertNull(result.get()[1]);
        // Status 200 and the iap app key come from the unedited part of the launching reply.
        assertEquals(200, ((LaunchingInfo) result.get()[0]).getStatus().getCode());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertEquals("iap-app-key", Gamebase.Launching.getLaunchingInformations().getAppKey("iap"));
        assertTrue(Gamebase.isSandbox());

        // A changed status, once fetched, reaches the observers.
        List<ObserverMessage> messages = new CopyOnWriteArrayList<>();
        Gamebase.addObserver(messages::add);
        server.gateway().setLaunchingStatus(GameLayer.APP_ID, 303, "Maintenance");
        // release comes before requestLaunchingStatus so the fetch starts fresh and picks up the
        // new code 303.
        LaunchingManager.getInstance().release();
        LaunchingManager.getInstance().requestLaunchingStatus(null);
        StandIn.await(() -> !messages.isEmpty());
        // Observers get a message of type launching whose data carries the new code, and the
        // Launching getter catches up too.
        assertEquals("launching", messages.get(0).type);
        assertEquals(303, messages.get(0).data.get("code"));
        StandIn.await(() -> Gamebase.Launching.getLaunchingStatus() == 303);

        // A status fetched before any launching info has been is still answered.
        com.pridalio.android.gamebase.launching.LaunchingManager fresh = new com.pridalio.android.gamebase.launching.LaunchingManager(
                Executors.newSingleThreadScheduledExecutor(), 120000L, 60000L, status -> { }, info -> { });
        AtomicReference<Object[]> status = new AtomicReference<>();
        fresh.updateLaunchingStatus((data, e) -> status.set(new Object[] {data, e}));
        StandIn.await(() -> status.get() != null);
        assertNull(status.get()[1]);
        assertEquals(303, ((LaunchingStatus) status.get()[0]).getCode());
    }
}
