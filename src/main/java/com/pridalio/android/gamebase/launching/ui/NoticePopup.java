/*
 * Shows a launching notice as an alert and calls NoticeCallback once the user closes it. show
 * keeps the activity, notice and callback in fields because a notice with a URL gets a detail
 * button that opens a WebViewActivity for a result, and onActivityResult then shows the same
 * notice again from those fields. Only the close button ends the cycle: notifyClosed clears the
 * fields and fires the callback once. The host activity must forward onActivityResult, or the
 * notice does not come back after the detail page.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;

public final class NoticePopup {

    public interface NoticeCallback {
        void onDismissed();
    }

    /**
     * Held between show and the detail page's result; notifyClosed clears all three together.
     */
    private Activity activity;
    private LaunchingNoticeInfo noticeInfo;
    private NoticeCallback callback;

    public NoticePopup() {
    }

    public void show(@NonNull Activity activity, @NonNull LaunchingNoticeInfo noticeInfo, @Nullable NoticeCallback callback) {
        this.activity = activity;
        this.noticeInfo = noticeInfo;
        this.callback = callback;

        DialogInterface.OnClickListener closeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyClosed();
            }
        };

        String url = noticeInfo.getUrl();
        // A null or empty URL gives a close-only dialog; otherwise the detail button is passed
        // first and close second.
        if (!TextUtils.isEmpty(url)) {
            String detailButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_show_detail_button");
            DialogInterface.OnClickListener detailButtonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WebViewIntent webViewRequest = new WebViewIntent(activity, WebViewActivity.class);
                    webViewRequest.setUrl(url);
                    webViewRequest.setNavigationBarVisible(false);
                    webViewRequest.setDebugMode(Gamebase.isDebugMode());
                    // The fixed request code 38294 is what onActivityResult checks; leaving for
                    // the detail page reports no completion.
                    activity.startActivityForResult(webViewRequest, 38294);
                }
            };

            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(),
                    detailButtonText, detailButtonListener,
                    GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"), closeButtonListener, false);
        } else {
            SimpleAlertDialog.show(activity, noticeInfo.getTitle(), noticeInfo.getMessage(),
                    GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"), closeButtonListener, false);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 38294) {
            Logger.d("NoticePopup", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            // A result arriving after notifyClosed finds the fields cleared; calling notifyClosed
            // again then only logs, since the callback is already null.
            if (activity == null || noticeInfo == null) {
                Logger.w("NoticePopup", "mActivity == null || mNoticeInfo == null");
                notifyClosed();
                return;
            }
            // Returning from the detail page shows the notice again
            show(activity, noticeInfo, callback);
        }
    }

    /**
     * Clears the state before calling back, so a result arriving afterwards cannot show the notice
     * again.
     */
    private void notifyClosed() {
        Logger.d("NoticePopup", "onClosed");
        activity = null;
        noticeInfo = null;
        if (callback != null) {
            callback.onDismissed();
            callback = null;
        }
    }
}
