/*
 * Checks which screen LaunchingStatusPopup picks for each status code and when it calls its
 * dismiss callback, which here increments the dismissed counter. Codes 201 and 300 lead to the
 * market, 303 and 304 to a maintenance page, and 202 and 204 call back with no dialog. The
 * remaining codes shown get a titled alert. A screen that starts another activity waits for
 * onActivityResult before it dismisses or shows its dialog again. Dialogs are read through
 * ShadowAlertDialog, which is why show resets it first.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each launching status code gets its own screen, and the popup reports once it is dismissed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchingStatusPopupTest {
    /**
     * One popup and counter serve each test, and its onActivityResult is called directly rather
     * than through an activity.
     */
    private final LaunchingStatusPopup popup = new LaunchingStatusPopup();
    private final AtomicInteger dismissed = new AtomicInteger();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = GameLayer.host();
        // Dialog titles come from localized strings, so setup waits until common_ok_button no
        // longer reads "-".
        StandIn.await(() -> !"-".equals(GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_ok_button")));
    }

    private AlertDialog show(int code, String extra) throws Exception {
        ShadowAlertDialog.reset();
        // Builds LaunchingInfo with the given code, the message "Status <code>", a market URL and
        // any extra fields. A non-empty extra must start with a comma to stay valid JSON.
        LaunchingInfo info = ValueObject.fromJson("{\"status\":{\"code\":" + code + ",\"message\":\"Status " + code + "\"},"
                + "\"marketUrl\":\"market://details?id=game\"" + extra + "}", LaunchingInfo.class);
        // The callback increments dismissed, so the count shows how many screens have finished.
        popup.showLaunchingStatus(activity, info, dismissed::incrementAndGet);
        return GameLayer.dialog();
    }

    private ShadowActivity.IntentForResult started(int requestCode) {
        // Takes the next activity started for a result and checks its request code, which tells
        // which screen started it.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    @Test
    public void updateScreensSendTheUserToTheMarket() throws Exception {
        // For 201 the positive button opens the market with request code 38291. On return the
        // dialog shows again, and only its negative button dismisses.
        AlertDialog recommended = show(201, "");
        assertEquals("Update available", shadowOf(recommended).getTitle());
        GameLayer.press(recommended, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=game", started(38291).intent.getDataString());
        ShadowAlertDialog.reset();
        popup.onActivityResult(38291, Activity.RESULT_CANCELED, null);
        AlertDialog again = GameLayer.dialog();
        assertEquals(0, dismissed.get());
        GameLayer.press(again, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, dismissed.get());

        // For 300, pressing the button opens the market without dismissing. Returning from the
        // market dismisses without showing the dialog again.
        AlertDialog required = show(300, "");
        assertEquals("Update required", shadowOf(required).getTitle());
        GameLayer.press(required, AlertDialog.BUTTON_POSITIVE);
        started(38291);
        assertEquals(1, dismissed.get());
        popup.onActivityResult(38291, Activity.RESULT_CANCELED, null);
        assertEquals(2, dismissed.get());
    }

    @Test
    public void closingStatusesAndErrorsShowTheirTexts() throws Exception {
        // 204 and 202 call back at once without any dialog. The toast carrying 202's message is
        // awaited because it may appear later.
        LaunchingInfo ok = ValueObject.fromJson("{\"status\":{\"code\":204,\"message\":\"\"}}", LaunchingInfo.class);
        popup.showLaunchingStatus(activity, ok, dismissed::incrementAndGet);
        LaunchingInfo toast = ValueObject.fromJson("{\"status\":{\"code\":202,\"message\":\"Busy\"}}", LaunchingInfo.class);
        popup.showLaunchingStatus(activity, toast, dismissed::incrementAndGet);
        assertEquals(2, dismissed.get());
        StandIn.await(() -> "Busy".equals(ShadowToast.getTextOfLatestToast()));

        // Each row gives a code, the expected title and the expected message. For 500 a status
        // label is put before the server message, and an unknown code such as 999 gets a generic
        // message instead of the server's.
        String[][] cases = {{"301", "Access blocked", "Status 301"}, {"500", "Error", "INTERNAL_SERVER_ERROR(500) : Status 500"},
                {"999", "Error", "Unknown status code (999)"}, {"302", "Service closed", "Status 302"}};
        for (String[] c : cases) {
            AlertDialog dialog = show(Integer.parseInt(c[0]), "");
            assertEquals(c[1], shadowOf(dialog).getTitle());
            assertEquals(c[2], shadowOf(dialog).getMessage());
            GameLayer.press(dialog, AlertDialog.BUTTON_POSITIVE);
        }
        // Four dialogs plus the two earlier immediate callbacks make 6.
        assertEquals(6, dismissed.get());
        // A closed service finishes the game's activities.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void maintenanceOpensItsPageWhichReadsTheMaintenanceInfo() throws Exception {
        // 303 with a DEFAULT page type opens the in-app maintenance page under request code 38292.
        AlertDialog alert = show(303, ",\"maintenance\":{\"pageTypeCode\":\"DEFAULT\",\"message\":\"Back soon\","
                + "\"beginDate\":\"2026-01-01 10:00\",\"endDate\":\"2026-01-01 12:00\"}");
        assertEquals("Under maintenance", shadowOf(alert).getTitle());
        GameLayer.press(alert, AlertDialog.BUTTON_POSITIVE);
        Intent intent = started(38292).intent;
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(com.pridalio.android.R.id.gamebase_web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("file:///android_asset/www/maintenance/gamebase-maintenance.html", shadow.getLastLoadedUrl());
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://getMaintenanceInfo?callback=show"));
        String script = shadow.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("show({") && script.contains("\"message\":\"Back soon\"")
                && script.contains("\"beginDate\":\"2026-01-01 10:00\""));
        // Another web address loads as usual.
        assertTrue(!shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "https://game.example/"));

        // The page has not returned yet, so nothing is dismissed; the result with the same request
        // code then dismisses once.
        assertEquals(0, dismissed.get());
        popup.onActivityResult(38292, Activity.RESULT_CANCELED, null);
        assertEquals(1, dismissed.get());

        // A URL page type opens the server's page outside the game.
        GameLayer.press(show(304, ",\"maintenance\":{\"pageTypeCode\":\"URL\",\"url\":\"https://status.example\"}"),
                AlertDialog.BUTTON_POSITIVE);
        // 304 with a URL page type uses the same request code but starts an ACTION_VIEW intent for
        // the server's address instead of WebViewActivity.
        Intent external = started(38292).intent;
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://status.example", external.getDataString());
    }
}
