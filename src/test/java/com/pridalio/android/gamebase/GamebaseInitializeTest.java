/*
 * One long test that walks the SDK from before initialize through the state queries, the choice of
 * display language, the country and carrier lookup, a lost connection, and the forwarding of
 * activity results. It starts the StandInServer and ToastSdk, runs GamebaseInitProvider, and
 * initializes with a GamebaseMainActivity as the host. Each section relies on the ones before it,
 * because the SDK keeps its state between calls: the display language, the telephony shadow's SIM
 * values and the observer list all carry forward. Callback results are collected in
 * GamebaseStandIn.Result objects.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.pridalio.android.StandIn;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.gamebase.activity.GamebaseMainActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Initialize, the state queries, language and country, network, and result forwarding.
 */
@RunWith(RobolectricTestRunner.class)
public class GamebaseInitializeTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initializeThenTheStateLanguageCountryNetworkAndForwarding() throws Exception {
        server = StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        // The host's part: the core start-up, then the provider that the manifest declares, which
        // activates the game layer at process start.
        ToastSdk.initialize(app);
        Robolectric.setupContentProvider(GamebaseInitProvider.class);
        // Before initialize the SDK reports that it is not initialized and has no display
        // language.
        assertFalse(Gamebase.isInitialized());
        assertNull(Gamebase.getDisplayLanguageCode());

        // GamebaseMainActivity is the host, so the cancelled result delivered in the last section
        // reaches the SDK through this activity.
        Activity activity = Robolectric.buildActivity(GamebaseMainActivity.class).setup().get();
        GamebaseStandIn.Result<LaunchingInfo> result = new GamebaseStandIn.Result<>();
        Gamebase.initialize(activity,
                GamebaseConfiguration.newBuilder(GamebaseStandIn.APP_ID, "1.0.0", "GG").build(), result);

        // The launching reply must have status 200 and no error.
        LaunchingInfo info = result.get();
        assertNull(result.error);
        assertEquals(200, info.getStatus().getCode());
        assertTrue(Gamebase.isInitialized());
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertEquals("2.8.0", Gamebase.getSDKVersion());
        assertFalse(Gamebase.isSandbox());
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        // The first recorded request is the launching call; its parameters carry the client
        // version from the configuration.
        assertEquals("launching", server.gateway().requests().get(0)
                .getAsJsonObject("header").get("productId").getAsString());
        assertEquals("1.0.0", server.gateway().requests().get(0)
                .getAsJsonObject("parameter").get("clientVersion").getAsString());

        // Language: the launching reply names none, so the device code is the device's own; the
        // display code takes a language the SDK has strings for, and falls back to the device's.
        assertEquals("en", Gamebase.getDeviceLanguageCode());
        // The display language is set after initialize has returned, so the test waits until it
        // reads "en".
        StandIn.await(() -> "en".equals(Gamebase.getDisplayLanguageCode()));
        Gamebase.setDisplayLanguageCode("ko");
        assertEquals("ko", Gamebase.getDisplayLanguageCode());
        // After switching to "ko", localized strings come from the Korean table, as the OK
        // button's key shows.
        assertEquals("확인", GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_ok_button"));
        Gamebase.setDisplayLanguageCode("fr");
        // The SDK has no strings for "fr", so the display code falls back to the device's "en".
        assertEquals("en", Gamebase.getDisplayLanguageCode());

        // Country and carrier: the SIM's, else the locale's.
        assertEquals("ZZ", Gamebase.getCountryCodeOfUSIM());
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM country is set in lower case and comes back as "KR".
        shadowOf(telephony).setSimCountryIso("kr");
        shadowOf(telephony).setSimOperator("45005");
        shadowOf(telephony).setSimOperatorName("Stand-in Telecom");
        // The general country code prefers the SIM's country over the locale's "US", which
        // getCountryCodeOfDevice still returns.
        assertEquals("KR", Gamebase.getCountryCode());
        assertEquals("KR", Gamebase.getCountryCodeOfUSIM());
        assertEquals("US", Gamebase.getCountryCodeOfDevice());
        assertEquals("45005", Gamebase.getCarrierCode());
        assertEquals("Stand-in Telecom", Gamebase.getCarrierName());

        // Network: a lost connection reaches the observers.
        assertTrue(Gamebase.Network.isConnected());
        // Only a non-negative type is required, since the exact type depends on Robolectric's
        // default network.
        assertTrue(Gamebase.Network.getType() >= 0);
        List<ObserverMessage> messages = new CopyOnWriteArrayList<>();
        Gamebase.addObserver(messages::add);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the SDK's
        // receiver see a lost connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.await(() -> !messages.isEmpty());
        assertEquals("network", messages.get(0).type);
        // The message carries code -1, the same value getType returns once the connection is gone.
        assertEquals(-1, messages.get(0).data.get("code"));
        assertFalse(Gamebase.Network.isConnected());
        assertEquals(-1, Gamebase.Network.getType());
        assertNull(Gamebase.Network.getTypeName());

        // The host activity forwards results: a web view closed by the user answers error 31.
        GamebaseStandIn.Result<Void> closed = new GamebaseStandIn.Result<>();
        // Opens about:blank with default settings; the web view is started for a result from the
        // host activity.
        Gamebase.WebView.showWebView(activity, "about:blank",
                new GamebaseWebViewConfiguration.Builder().build(), closed, null, null);
        Intent webView = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED reaches the host's onActivityResult the way a page closed by the user
        // does, and the SDK answers the web view's callback with code 31.
        shadowOf(activity).receiveResult(webView, Activity.RESULT_CANCELED, null);
        assertEquals(31, closed.code());
    }
}
