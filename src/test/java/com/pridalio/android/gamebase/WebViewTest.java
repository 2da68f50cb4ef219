package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pridalio.android.R;
import com.pridalio.android.StandIn;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * Every web view is started for a result with request code 38290, and the controller built
     * from that intent is set up to resumed.
     */
    private static ActivityController<GamebaseWebViewActivity> open(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(38290, request.requestCode);
        return Robolectric.buildActivity(GamebaseWebViewActivity.class, request.intent).setup();
    }

    @Test
    public void showWebViewAnswersPageCommandsAndReportsItsClose() {
        Activity activity = GameLayer.host();
        GamebaseWebViewConfiguration configuration = new GamebaseWebViewConfiguration.Builder()
                .setTitleText("Shop").setNavigationBarColor(Color.BLUE).setBackButtonVisible(false).build();
        AtomicReference<GamebaseException[]> closed = new AtomicReference<>();
        List<String> schemes = new ArrayList<>();
        Gamebase.WebView.showWebView(activity, "https://game.example/shop", configuration,
                e -> closed.set(new GamebaseException[] {e}), Collections.singletonList("mygame://"),
                (url, e) -> schemes.add(url));

        ActivityController<GamebaseWebViewActivity> controller = open(activity);
        GamebaseWebViewActivity page = controller.get();
        assertEquals("Shop", ((TextView) page.findViewById(R.id.gamebase_web_view_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.gamebase_web_view_back_button).getVisibility());
        WebView webView = page.findViewById(R.id.gamebase_web_view);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://game.example/shop", shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();

        // The scheme is matched without regard to case, and the handler gets the URL as the page
        // wrote it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "MyGame://reward?id=1"));
        assertEquals(Collections.singletonList("MyGame://reward?id=1"), schemes);
        // An ordinary URL is not handled, so the web view loads it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://game.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://getuserid?callback=onUser"));
        // getuserid answers by calling the named callback with the user id, which is null here
        // because no one has logged in.
        assertEquals("onUser(null)", shadow.getLastEvaluatedJavascript());
        // goback only calls goBack when the view can go back, so the shadow is told it can.
        shadow.setCanGoBack(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://goback"));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());

        // Re-created, as after a rotation: the page's commands still reach the handler.
        page = controller.recreate().get();
        webView = page.findViewById(R.id.gamebase_web_view);
        client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "gamebase://dismiss"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The close callback runs only when this result reaches Gamebase, with a null error for
        // RESULT_OK.
        Gamebase.onActivityResult(38290, Activity.RESULT_OK, null);
        assertNull(closed.get()[0]);

        // Closed by the user: the callback gets error 31. The page that it opens reports its own close.
        closed.set(null);
        AtomicReference<GamebaseException[]> next = new AtomicReference<>();
        Gamebase.WebView.showWebView(activity, "https://game.example/help", configuration, e -> {
            closed.set(new GamebaseException[] {e});
            Gamebase.WebView.showWebView(activity, "https://game.example/faq", configuration,
                    e2 -> next.set(new GamebaseException[] {e2}), null, null);
        }, null, null);
        GamebaseWebViewActivity help = open(activity).get();
        // A close by the user sets the result code that leads to error 31 once it is passed on
        // below.
        help.findViewById(R.id.gamebase_web_view_close_button).performClick();
        assertTrue(help.isFinishing());
        Gamebase.onActivityResult(38290, shadowOf(help).getResultCode(), null);
        assertEquals(31, closed.get()[0].getCode());
        // The page that the callback opened is started with the same request code, and its
        // RESULT_OK gives a null error.
        open(activity);
        Gamebase.onActivityResult(38290, Activity.RESULT_OK, null);
        assertNull(next.get()[0]);

        Gamebase.WebView.showWebView(activity, "https://game.example/plain");
        // The plain overload uses the default configuration, which shows the navigation bar.
        assertEquals(View.VISIBLE, open(activity).get().findViewById(R.id.gamebase_web_view_navigation_bar).getVisibility());
        Gamebase.WebView.closeWebView(activity);

        Gamebase.WebView.openWebBrowser(activity, "https://game.example/news");
        // openWebBrowser starts an ACTION_VIEW intent for the URL instead of the in-game web view.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://game.example/news", browser.getDataString());
    }

    @Test
    public void openContactOpensTheLaunchingCustomerCenterPage() throws Exception {
        StandInServer server = StandIn.start();
        try {
            Activity activity = GameLayer.host();
            GameLayer.initialize(activity, false);
            AtomicReference<GamebaseException[]> result = new AtomicReference<>();
            Gamebase.Contact.openContact(activity, e -> result.set(new GamebaseException[] {e}));
            // The launching data has no csUrl yet, so openContact fails with 7001 before any page
            // is started.
            assertEquals(7001, result.get()[0].getCode());

            GameLayer.launching(server).addProperty("csUrl", "https://cs.example/game");
            // Initializes again so that the csUrl added to the launching data is read.
            GameLayer.initialize(activity, false);
            result.set(null);
            Gamebase.Contact.openContact(activity, e -> result.set(new GamebaseException[] {e}));
            GamebaseWebViewActivity page = open(activity).get();
            assertEquals("https://cs.example/game", shadowOf((WebView) page.findViewById(R.id.gamebase_web_view)).getLastLoadedUrl());
            Gamebase.onActivityResult(38290, Activity.RESULT_CANCELED, null);
            // The contact page reports no error even on RESULT_CANCELED.
            assertNull(result.get()[0]);
        } finally {
            server.stop();
        }
    }
}
