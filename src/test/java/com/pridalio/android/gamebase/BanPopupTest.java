package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import com.pridalio.android.R;
import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BanPopupTest {

    @Test
    public void aBannedLoginShowsThePopupAndItsDetailsBeforeTheCallback() throws Exception {
        StandInServer server = StandIn.start();
        try {
            Activity activity = GameLayer.host();
            GameLayer.initialize(activity, true);
            Map<String, Object> credential = new HashMap<>();
            credential.put("provider_name", "facebook");
            credential.put("access_token", "banned-token");
            AtomicReference<GamebaseException> result = new AtomicReference<>();
            // The callback keeps only the error; a banned login is expected to end with one.
            Gamebase.login(activity, credential, (token, e) -> result.set(e));

            AlertDialog popup = GameLayer.dialog();
            assertEquals("Account suspended", shadowOf(popup).getTitle());
            GameLayer.press(popup, AlertDialog.BUTTON_POSITIVE);
            // The details page is started for a result, with the request code that is later handed
            // back to Gamebase.onActivityResult.
            ShadowActivity.IntentForResult details = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(38293, details.requestCode);
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, details.intent).setup().get();
            WebView webView = page.findViewById(R.id.gamebase_web_view);
            ShadowWebView shadow = shadowOf(webView);
            assertEquals("file:///android_asset/www/ban/gamebase-banInfo.html", shadow.getLastLoadedUrl());
            // Calls the client's URL hook directly, with the URL the page would request. True
            // means the client handled the URL itself and did not load it.
            assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "gamebase://getBanInfo?callback=showBanInfo"));
            String script = shadow.getLastEvaluatedJavascript();
            // The script is checked by substrings, so the order of the JSON fields and any extra
            // fields do not matter.
            assertTrue(script, script.contains("\"userId\":\"BANNED-MEMBER\"") && script.contains("\"reason\":\"Cheating\"")
                    && script.contains("\"date\":\"Permanent\"") && script.contains("\"title\":\"Suspension details\""));

            // Closing the page brings the popup back; its close button ends the login.
            ShadowAlertDialog.reset();
            // The reset came just before the close, so the dialog fetched next is the popup shown
            // again and not the first one.
            page.findViewById(R.id.gamebase_web_view_close_button).performClick();
            // The test passes the page's result code to the SDK itself, with the same request code
            // that started the page.
            Gamebase.onActivityResult(38293, shadowOf(page).getResultCode(), null);
            AlertDialog again = GameLayer.dialog();
            // Showing the popup again must not end the login yet.
            assertNull(result.get());
            GameLayer.press(again, AlertDialog.BUTTON_NEGATIVE);
            StandIn.await(() -> result.get() != null);
            assertEquals(7, result.get().getCode());
            // The ban info keeps the member's ID after the login callback has reported the error.
            assertEquals("BANNED-MEMBER", Gamebase.getBanInfo().userId);
        } finally {
            server.stop();
        }
    }
}
