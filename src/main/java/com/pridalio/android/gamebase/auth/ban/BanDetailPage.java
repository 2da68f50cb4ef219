/*
 * Shows a ban's details in a web page and reports back once that page is closed. show picks the
 * page address from the app's manifest meta-data, falling back to a bundled asset page, then packs
 * localized labels and the ban's values into a BanDetailInfo. That object is registered under the
 * "gamebase" protocol's "getBanInfo" action so the page can fetch it, and WebViewActivity is
 * started for a result. The host must forward onActivityResult here. A result with the matching
 * request code fires the stored callback once and then clears it.
 */
package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.ban.BanDetailInfo;

import java.text.DateFormat;
import java.util.Locale;

final class BanDetailPage {
    /**
     * Holds only the latest callback. A second show call before the first page closes replaces
     * it.
     */
    private BanDetailCallback callback;

    public interface BanDetailCallback {
        /**
         * 밴정보 상세 페이지가 닫히면 호출됩니다.
         */
        void onClosed();
    }

    public void show(@NonNull final Activity activity, @NonNull final BanInfo banInfo, @Nullable final BanDetailCallback callback) {
        Logger.d("BanDetailPage", "show()");
        this.callback = callback;

        // The reader looks up the meta-data in its constructor. A missing, unreadable or empty
        // value makes hasUrl false, which selects the bundled asset page.
        BanDetailUrlReader reader = new BanDetailUrlReader(activity);
        String url;
        if (reader.hasUrl()) {
            url = reader.getUrl();
        } else {
            url = "file:///android_asset/www/ban/gamebase-banInfo.html";
        }

        showDetailWebView(activity, url, banInfo);
    }

    private void showDetailWebView(@NonNull Activity activity, @NonNull String url, @NonNull BanInfo banInfo) {
        Logger.d("BanDetailPage", "showDetailWebView(" + url + ")");
        final GamebaseLanguage gl = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String banDetailSince = "";
        // The ban type is matched ignoring case. Any type other than the two handled here leaves
        // the period text empty rather than failing.
        if (banInfo.banType.equalsIgnoreCase("TEMPORARY")) {
            // 일시 밴
            final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            String beginDate = dateFormat.format(banInfo.beginDate);
            String endDate = dateFormat.format(banInfo.endDate);
            banDetailSince = beginDate + " ~ " + endDate;
        } else if (banInfo.banType.equalsIgnoreCase("PERMANENT")) {
            // 영구 밴
            banDetailSince = gl.getLocalizedStringValue("ban_permanent_label");
        }
        // The constructor arguments are positional, each label followed by its value, so
        // reordering them would pair labels with the wrong data on the page.
        BanDetailInfo banDetailInfo = new BanDetailInfo(
                gl.getLocalizedStringValue("ban_detailpage_title"),
                gl.getLocalizedStringValue("ban_description_label"),
                gl.getLocalizedStringValue("ban_user_id_label"),
                banInfo.userId,
                gl.getLocalizedStringValue("ban_reason_label"),
                banInfo.message,
                gl.getLocalizedStringValue("ban_date_label"),
                banDetailSince,
                gl.getLocalizedStringValue("ban_detailpage_cs_guide_message"),
                gl.getLocalizedStringValue("ban_cs_label"),
                banInfo.csUrl,
                banInfo.csInfo
        );
        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        // The page asks for ban data through this protocol name and action and receives
        // banDetailInfo as the answer.
        webProtocolHandler.setProtocol("gamebase", "getBanInfo", banDetailInfo);

        WebViewIntent intent = new WebViewIntent(activity, WebViewActivity.class);
        intent.setWebProtocolHandler(webProtocolHandler);
        intent.setUrl(url);
        intent.setBackButtonVisible(false);
        intent.setBackButtonText(gl.getLocalizedStringValue("common_positive_button"));
        // The web view's debug mode follows the global Gamebase debug setting.
        intent.setDebugMode(Gamebase.isDebugMode());
        // This request code must match the one checked in onActivityResult, or the close is never
        // reported.
        activity.startActivityForResult(intent, 38293);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the host can pass every result through
        // here without side effects.
        if (requestCode == 38293) {
            Logger.d("BanDetailPage", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            notifyClosed();
        }
    }

    private void notifyClosed() {
        Logger.d("BanDetailPage", "onClosed");
        // The callback is cleared after firing, so a repeated result with the same code does not
        // report the close twice. With no callback set, the close is only logged.
        if (callback != null) {
            callback.onClosed();
            callback = null;
        }
    }

    /**
     * A non-static inner class, created fresh for each show call.
     */
    private class BanDetailUrlReader {
        private String url;

        public BanDetailUrlReader(@NonNull Context context) {
            try {
                final PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    // If the package lookup throws, the exception is printed and url stays null,
                    // which leads to the fallback page.
                    final ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (info.metaData != null) {
                        url = info.metaData.getString("com.gamebase.ban.detail.url");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public boolean hasUrl() {
            return !TextUtils.isEmpty(url);
        }

        public String getUrl() {
            return url;
        }
    }
}
