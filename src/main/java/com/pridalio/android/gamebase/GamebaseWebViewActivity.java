/*
 * Lets the base web view handle a URL first; if it does not, the URL goes to the custom-scheme
 * handler and the load is stopped unless the scheme is http or https.
 */
package com.pridalio.android.gamebase;

import android.webkit.WebView;

import com.pridalio.android.gamebase.base.webview.WebViewActivity;

/**
 * The web view of Gamebase.WebView. A URL of a scheme other than http or https is not loaded:
 * it goes to the custom scheme callback that the game registered.
 */
public class GamebaseWebViewActivity extends WebViewActivity {
    @Override
    protected boolean onLoadUrl(WebView view, String url) {
        if (super.onLoadUrl(view, url)) {
            return true;
        }
        GamebaseWebView.shouldHandleCustomScheme(view, url);
        return !(url.startsWith("http://") || url.startsWith("https://"));
    }
}
