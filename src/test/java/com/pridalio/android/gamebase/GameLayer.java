/*
 * Shared setup steps for the Robolectric tests in this package, run against the StandInServer. A
 * test calls host first, which starts ToastSdk and the game layer's app part and returns a resumed
 * Activity. Then it calls initialize, and loginAsGuest if needed; each of these blocks in
 * StandIn.await until its callback has run. dialog and press find the AlertDialog on screen and
 * click its buttons, then idle the main looper so that work the click posts is done before the
 * next assertion. The class keeps no state of its own.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.google.gson.JsonObject;
import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * Test helper: brings the game layer up the way a host does, against the stand-in server.
 */
final class GameLayer {
    /**
     * launching looks this ID up under gamebase.apps in the server's data, so that entry must
     * exist there.
     */
    static final String APP_ID = "example-gamebase-app";

    private GameLayer() {
    }

    /** The launching reply of the stand-in's app, to change before initialize. */
    static JsonObject launching(StandInServer server) {
        // If any level of this path is missing, the chained call throws NullPointerException.
        return server.data().getAsJsonObject("gamebase").getAsJsonObject("apps")
                .getAsJsonObject(APP_ID).getAsJsonObject("launching");
    }

    /** Starts the core and the game layer's app part, and returns the host activity. */
    static Activity host() {
        Application app = RuntimeEnvironment.getApplication();
        ToastSdk.initialize(app);
        Gamebase.activeApp(app);
        // setup() takes the activity up to resumed, so it can host dialogs and start other
        // activities at once.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static GamebaseConfiguration configuration(boolean popups) {
        // The popups flag decides whether the SDK shows its own dialogs; AlertActivitiesTest and
        // BanPopupTest pass true so that they can press those dialogs.
        return GamebaseConfiguration.newBuilder(APP_ID, "1.0", "GG").enablePopup(popups).build();
    }

    /** Initializes and waits for the callback; fails on an error. */
    static LaunchingInfo initialize(Activity activity, boolean popups) throws Exception {
        // Both callback arguments go into one array, so a single non-null reference marks the
        // callback as run, even when info is null.
        AtomicReference<Object[]> result = new AtomicReference<>();
        Gamebase.initialize(activity, configuration(popups), (info, e) -> result.set(new Object[] {info, e}));
        StandIn.await(() -> result.get() != null);
        // An error wins over the info: it is thrown to the test, so a failed initialize stops the
        // test right here.
        if (result.get()[1] != null) {
            throw (GamebaseException) result.get()[1];
        }
        return (LaunchingInfo) result.get()[0];
    }

    /** Logs in as a guest and returns the user ID. */
    static String loginAsGuest(Activity activity) throws Exception {
        AtomicReference<String> user = new AtomicReference<>();
        // The callback reads the token without looking at the error, so this helper fits only
        // logins that are expected to succeed.
        Gamebase.login(activity, "guest", (token, e) -> user.set(token.getUserId()));
        StandIn.await(() -> user.get() != null);
        return user.get();
    }

    /** The dialog on screen once the main looper has run. */
    static AlertDialog dialog() throws Exception {
        // Waits until the latest dialog exists and is also showing. A dialog can be created before
        // it is shown, and an earlier dismissed one can still be the latest.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button and runs what it posts. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // A button's click handler may post work to the main looper; idling runs that work, for
        // example an activity finishing, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
