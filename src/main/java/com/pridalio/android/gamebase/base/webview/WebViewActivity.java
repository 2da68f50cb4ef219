/*
 * onCreate builds the screen from intent extras in this order: orientation and window title, the
 * layout, the protocol handler fetched by id from WebViewIntent, the navigation bar, the back and
 * close buttons, and finally the web view, which loads the URL last. Every navigation the page
 * makes passes through onLoadUrl, which lets the handler take registered calls. The handler stays
 * registered while the activity is re-created and is dropped only when the activity really
 * finishes. The back button and system Back share onBackPressed, so both step through page history
 * before leaving.
 */
package com.pridalio.android.gamebase.base.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pridalio.android.R;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

/**
 * Shows a page in a web view under an optional navigation bar, and answers the page's
 * scheme://command calls through the intent's protocol handler. Closing it by the close button or
 * Back gives RESULT_CANCELED.
 */
public class WebViewActivity extends Activity {
    /**
     * Protected so subclasses can reach the page; it is assigned in onCreate before the URL is
     * loaded.
     */
    protected WebView webView;
    /**
     * Null when the intent carries no handler id or the id is no longer registered; then no URL is
     * intercepted.
     */
    private WebProtocolHandler protocolHandler;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int orientation = intent.getIntExtra(WebViewIntent.EXTRA_SCREEN_ORIENTATION, 0);
        if (orientation != 0) {
            setRequestedOrientation(orientation);
        }
        // Sets the window title; the text in the bar comes from EXTRA_TITLE_TEXT instead.
        if (intent.hasExtra(WebViewIntent.EXTRA_TITLE)) {
            setTitle(intent.getStringExtra(WebViewIntent.EXTRA_TITLE));
        }
        // Must come before the findViewById calls below; the layout must contain the bar, title,
        // back, close and web view ids.
        setContentView(R.layout.gamebase_web_view);
        // Looked up but not removed, because removal waits for a finishing onDestroy so that a
        // re-created activity finds the handler again.
        protocolHandler = WebViewIntent.getWebProtocolHandler(intent.getStringExtra(WebViewIntent.EXTRA_HANDLER_ID));

        View navigationBar = findViewById(R.id.gamebase_web_view_navigation_bar);
        // The bar is hidden only when the extra is false; a missing extra means visible.
        navigationBar.setVisibility(intent.getBooleanExtra(WebViewIntent.EXTRA_NAVIGATION_BAR_VISIBLE, true) ? View.VISIBLE : View.GONE);
        if (intent.hasExtra(WebViewIntent.EXTRA_NAVIGATION_BAR_COLOR)) {
            navigationBar.setBackgroundColor(intent.getIntExtra(WebViewIntent.EXTRA_NAVIGATION_BAR_COLOR, 0));
        }
        // -1 means unset. Any height of 0 or more is converted from dp to pixels, so 48 on a
        // display density of 2.0 gives 96 px.
        int height = intent.getIntExtra(WebViewIntent.EXTRA_NAVIGATION_BAR_HEIGHT, -1);
        if (height >= 0) {
            navigationBar.getLayoutParams().height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        }
        ((TextView) findViewById(R.id.gamebase_web_view_title)).setText(intent.getStringExtra(WebViewIntent.EXTRA_TITLE_TEXT));

        Button backButton = findViewById(R.id.gamebase_web_view_back_button);
        // As with the bar, only an explicit false hides the button.
        backButton.setVisibility(intent.getBooleanExtra(WebViewIntent.EXTRA_BACK_BUTTON_VISIBLE, true) ? View.VISIBLE : View.GONE);
        if (intent.hasExtra(WebViewIntent.EXTRA_BACK_BUTTON_TEXT)) {
            backButton.setText(intent.getStringExtra(WebViewIntent.EXTRA_BACK_BUTTON_TEXT));
        }
        // An image resource clears the text, so it wins over EXTRA_BACK_BUTTON_TEXT.
        setImage(backButton, intent.getIntExtra(WebViewIntent.EXTRA_BACK_BUTTON_IMAGE, 0));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed, so the button also steps back in page history first.
                onBackPressed();
            }
        });
        Button closeButton = findViewById(R.id.gamebase_web_view_close_button);
        setImage(closeButton, intent.getIntExtra(WebViewIntent.EXTRA_CLOSE_BUTTON_IMAGE, 0));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves at once whatever the history holds; no result is set, so the caller gets
                // RESULT_CANCELED.
                finish();
            }
        });

        // A static switch for the whole process: it affects every WebView in the app, not just
        // this one.
        WebView.setWebContentsDebuggingEnabled(intent.getBooleanExtra(WebViewIntent.EXTRA_DEBUG_MODE, false));
        webView = findViewById(R.id.gamebase_web_view);
        // Needed for the page-side callbacks that WebProtocolHandler answers with
        // evaluateJavascript.
        webView.getSettings().setJavaScriptEnabled(true);
        // The client intercepts navigations the page itself makes; the app's own loadUrl call
        // below is not routed through it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onLoadUrl(view, url);
            }
        });
        // Loaded after the client is set, so calls from the first page are already intercepted.
        webView.loadUrl(intent.getStringExtra(WebViewIntent.EXTRA_URL));
    }

    /**
     * @return true when the URL is handled here instead of being loaded
     */
    protected boolean onLoadUrl(WebView view, String url) {
        // Without a handler nothing is intercepted and every URL loads normally.
        return protocolHandler != null && protocolHandler.handle(this, view, url);
    }

    /**
     * A resId of 0 leaves the layout's text and background. Otherwise the text is cleared so only
     * the image shows.
     */
    private static void setImage(Button button, int resId) {
        if (resId != 0) {
            button.setText(null);
            button.setBackgroundResource(resId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A re-created activity (after a rotation, say) takes the same handler again.
        if (isFinishing()) {
            WebViewIntent.removeWebProtocolHandler(getIntent().getStringExtra(WebViewIntent.EXTRA_HANDLER_ID));
        }
    }

    @Override
    public void onBackPressed() {
        // Page history comes first; only on the first page does Back close the activity, with
        // RESULT_CANCELED.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
