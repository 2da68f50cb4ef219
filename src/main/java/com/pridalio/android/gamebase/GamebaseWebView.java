/*
 * Opens a URL either in the system browser or in GamebaseWebViewActivity, and reports the
 * WebView's closing back to the caller. Static fields hold the state of one open WebView: the
 * close callback, the allowed custom scheme prefixes and the scheme callback, all set by
 * openWebView and cleared once onActivityResult sees REQUEST_CODE_WEB_VIEW.
 * shouldHandleCustomScheme matches URLs against those prefixes and forwards matches to the scheme
 * callback. Because the state is static, opening a second WebView before the first closes replaces
 * the first one's callbacks.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * This class has managed the opening and closing of WebView.
 */
final class GamebaseWebView {
    private static final String TAG = "GamebaseWebView";

    /**
     * Request codes.
     */
    final static int REQUEST_CODE_WEB_VIEW = 38290;

    /**
     * Close callback of the current WebView; onClosePostProcess reads and clears it so it runs at
     * most once.
     */
    static GamebaseCallback callback;

    static List<String> allowedSchemes;

    static GamebaseDataCallback<String> customSchemeCallback;

    public static void openWebBrowser(@NonNull Activity activity, @NonNull final String url) {
        // Checked despite @NonNull, since the annotation is not enforced at runtime.
        if (activity == null || url == null) {
            return;
        }

        // Any exception from parsing or from startActivity, such as no app able to view the URL,
        // is logged and swallowed, so the caller gets no error.
        try {
            Uri uriScheme = Uri.parse((url));

            if (uriScheme != null) {
                Logger.d(TAG, String.format("openWebBrowser : %s", url));

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(browserIntent);
            } else {
                Logger.d(TAG, String.format("scheme Syntax exception : %s", url));
            }
        } catch (Exception e) {
            Logger.d(TAG, String.format("Exception : %s", e.getMessage()));
        }

    }

    public static void openWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration, GamebaseCallback gamebaseCallback, List<String> schemeList, GamebaseDataCallback<String> schemeCallback) {
        final GamebaseWebViewConfiguration finalConfiguration = configuration;
        // Replaces any earlier callback without calling it.
        callback = gamebaseCallback;

        registerSchemes(schemeList, schemeCallback);

        // Registers three handlers under the "gamebase" key for the page inside the WebView to
        // call.
        final WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        webProtocolHandler.setProtocol("gamebase", "dismiss", new DismissProtocol());
        webProtocolHandler.setProtocol("gamebase", "goback", new GoBackProtocol());
        webProtocolHandler.setProtocol("gamebase", "getuserid", new GetUserIdProtocol());

        WebViewIntent intentHelper = new WebViewIntent(activity, GamebaseWebViewActivity.class);
        intentHelper.setWebProtocolHandler(webProtocolHandler);
        intentHelper.setUrl(url);
        // Without a configuration only the URL and the protocol handler reach the activity; debug
        // mode is set only inside this branch too.
        if (finalConfiguration != null) {
            intentHelper.setTitleText(finalConfiguration.getTitleText());
            intentHelper.setScreenOrientation(finalConfiguration.getScreenOrientation());
            intentHelper.setNavigationBarColor(finalConfiguration.getNavigationBarColor());
            intentHelper.setNavigationBarHeight(finalConfiguration.getNavigationBarHeight());
            intentHelper.setBackButtonVisible(finalConfiguration.isBackButtonVisible());
            intentHelper.setBackButtonImageResource(finalConfiguration.getBackButtonImageResource());
            intentHelper.setCloseButtonImageResource(finalConfiguration.getCloseButtonImageResource());
            intentHelper.setDebugMode(Gamebase.isDebugMode());
        }
        // The result comes back with REQUEST_CODE_WEB_VIEW; the host Activity must pass it on to
        // onActivityResult here, or the callback never fires and the schemes stay registered.
        activity.startActivityForResult(intentHelper, REQUEST_CODE_WEB_VIEW);
    }

    private static void registerSchemes(List<String> schemeList, GamebaseDataCallback<String> schemeCallback) {
        customSchemeCallback = schemeCallback;

        if (schemeList != null) {
            allowedSchemes = new ArrayList<>();

            for (String url : schemeList) {
                try {
                    Uri uriScheme = Uri.parse((url));
                    String scheme = uriScheme.getScheme();

                    if (scheme != null) {
                        if (!allowedSchemes.contains(scheme + "://")) {
                            allowedSchemes.add(scheme + "://");
                        } else {
                            Logger.d(TAG, String.format("already have scheme : %s", url));
                        }
                    } else {
                        Logger.d(TAG, String.format("scheme Syntax exception : %s", url));
                    }
                } catch (NullPointerException e) {
                    Logger.d(TAG, String.format("NullPointerException : %s", e.getMessage()));
                } catch (Exception e) {
                    Logger.d(TAG, String.format("Exception : %s", e.getMessage()));
                }
            }

            for (String scheme : allowedSchemes) {
                Logger.d(TAG, String.format("scheme add : %s", scheme));
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so unrelated results pass through.
        if (requestCode == REQUEST_CODE_WEB_VIEW) {
            onClosePostProcess(resultCode);
        }
    }

    /**
     * Schemes and callback are cleared before the callback runs, so it fires once and a callback
     * that opens a new WebView keeps its own registration. Any result other than RESULT_OK,
     * including a user close, is reported as an error.
     */
    private static void onClosePostProcess(int resultCode) {
        Logger.d(TAG, "onClosePostProcess() " + resultCode);

        allowedSchemes = null;
        customSchemeCallback = null;

        GamebaseCallback closedCallback = callback;
        callback = null;
        if (closedCallback != null) {
            if (resultCode != Activity.RESULT_OK) {
                closedCallback.onCallback(GamebaseError.newError(TAG, 31));
            } else {
                closedCallback.onCallback(null);
            }
        }
    }

    /**
     * Close the WebView.
     */
    public static void closeWebView(@NonNull Activity activity) {
        Logger.d(TAG, "closeWebView()");
        if (activity != null) {
            // Finishes only the activity started with REQUEST_CODE_WEB_VIEW; the callback is left
            // to onActivityResult.
            activity.finishActivity(REQUEST_CODE_WEB_VIEW);
        }
    }

    public static void shouldHandleCustomScheme(WebView view, String url) {
        Logger.d(TAG, "shouldHandleCustomScheme : " + url);

        if (customSchemeCallback != null && allowedSchemes != null) {
            for (String scheme : allowedSchemes) {
                if (url.toLowerCase().startsWith(scheme.toLowerCase())) {
                    customSchemeCallback.onCallback(url, null);
                    break;
                }
            }
        }
    }
}
