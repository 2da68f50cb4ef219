/*
 * Extends Intent with typed setters that each write one extra, which WebViewActivity reads under
 * the same keys. The protocol handler is the one value that does not go into extras. It goes into
 * a static process-wide map under a random UUID, and only that UUID is put in the intent.
 * WebViewActivity looks the handler up by that id and removes it when it finishes for good, so
 * each setWebProtocolHandler call creates one map entry.
 */
package com.pridalio.android.gamebase.base.webview;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.web.WebProtocolHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Intent that opens a web view activity with its page and look. The protocol handler cannot
 * travel in extras, so it waits here under an id until the activity takes it.
 */
public class WebViewIntent extends Intent {
    /**
     * Package-private, so only code in this package, such as WebViewActivity, reads these keys.
     */
    static final String EXTRA_URL = "url";
    static final String EXTRA_HANDLER_ID = "protocolHandlerId";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TITLE_TEXT = "titleText";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_PAGE_TYPE_CODE = "pageTypeCode";
    static final String EXTRA_NAVIGATION_BAR_VISIBLE = "navigationBarVisible";
    static final String EXTRA_NAVIGATION_BAR_COLOR = "navigationBarColor";
    static final String EXTRA_NAVIGATION_BAR_HEIGHT = "navigationBarHeight";
    static final String EXTRA_BACK_BUTTON_VISIBLE = "backButtonVisible";
    static final String EXTRA_BACK_BUTTON_TEXT = "backButtonText";
    static final String EXTRA_BACK_BUTTON_IMAGE = "backButtonImageResource";
    static final String EXTRA_CLOSE_BUTTON_IMAGE = "closeButtonImageResource";
    static final String EXTRA_SCREEN_ORIENTATION = "screenOrientation";
    static final String EXTRA_DEBUG_MODE = "debugMode";

    /**
     * Static and concurrent, because the map outlives any one activity and is reached from the
     * thread that builds the intent and from the main thread. An entry stays until
     * removeWebProtocolHandler is called with its id.
     */
    private static final Map<String, WebProtocolHandler> handlers = new ConcurrentHashMap<>();

    public WebViewIntent(Context context, Class<?> activityClass) {
        super(context, activityClass);
    }

    @Nullable
    static WebProtocolHandler getWebProtocolHandler(@Nullable String id) {
        // ConcurrentHashMap rejects null keys, so a null id, as from an intent built without a
        // handler, gets null without a lookup.
        return (id != null) ? handlers.get(id) : null;
    }

    static void removeWebProtocolHandler(@Nullable String id) {
        // Skips null for the same reason, so removal is a no-op when there is no id.
        if (id != null) {
            handlers.remove(id);
        }
    }

    public void setWebProtocolHandler(WebProtocolHandler handler) {
        // A fresh random id per call keeps intents from sharing an entry. Calling this twice on
        // one intent registers two handlers, and the extra keeps only the latest id.
        String id = UUID.randomUUID().toString();
        handlers.put(id, handler);
        putExtra(EXTRA_HANDLER_ID, id);
    }

    public void setUrl(String url) {
        // The page that the activity loads once the web view is set up.
        putExtra(EXTRA_URL, url);
    }

    public void setTitle(String title) {
        // Sets the activity's window title, not the bar text.
        putExtra(EXTRA_TITLE, title);
    }

    public void setTitleText(String titleText) {
        // Text shown in the navigation bar's title view.
        putExtra(EXTRA_TITLE_TEXT, titleText);
    }

    public void setMessage(String message) {
        putExtra(EXTRA_MESSAGE, message);
    }

    public void setPageTypeCode(String pageTypeCode) {
        putExtra(EXTRA_PAGE_TYPE_CODE, pageTypeCode);
    }

    public void setNavigationBarVisible(boolean visible) {
        // Only false hides the bar; without this call it is shown.
        putExtra(EXTRA_NAVIGATION_BAR_VISIBLE, visible);
    }

    public void setNavigationBarColor(int color) {
        // A color int; without this call the layout's background stays.
        putExtra(EXTRA_NAVIGATION_BAR_COLOR, color);
    }

    /**
     * In dp; -1 keeps the layout's height.
     */
    public void setNavigationBarHeight(int height) {
        // The activity also ignores values below -1, since it applies only heights of 0 or more.
        putExtra(EXTRA_NAVIGATION_BAR_HEIGHT, height);
    }

    public void setBackButtonVisible(boolean visible) {
        putExtra(EXTRA_BACK_BUTTON_VISIBLE, visible);
    }

    public void setBackButtonText(String text) {
        putExtra(EXTRA_BACK_BUTTON_TEXT, text);
    }

    public void setBackButtonImageResource(int resId) {
        // A non-zero resource id replaces the button text, including text from setBackButtonText.
        putExtra(EXTRA_BACK_BUTTON_IMAGE, resId);
    }

    public void setCloseButtonImageResource(int resId) {
        putExtra(EXTRA_CLOSE_BUTTON_IMAGE, resId);
    }

    /**
     * An ActivityInfo.SCREEN_ORIENTATION_* value; 0 keeps the current orientation.
     */
    public void setScreenOrientation(int orientation) {
        putExtra(EXTRA_SCREEN_ORIENTATION, orientation);
    }

    public void setDebugMode(boolean debugMode) {
        // Turns on remote debugging of web contents for every WebView in the process, not only
        // this page.
        putExtra(EXTRA_DEBUG_MODE, debugMode);
    }
}
