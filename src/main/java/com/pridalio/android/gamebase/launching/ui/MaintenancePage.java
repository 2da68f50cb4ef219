/*
 * Shows the maintenance detail screen for a LaunchingMaintenanceInfo and reports back once that
 * screen returns a result. show stores the callback and request code, then opens the URL in an
 * external viewer for the URL page types, or for any other type a WebViewActivity that loads the
 * bundled maintenance page or a replacement set in the manifest. The host activity must forward
 * onActivityResult, which matches the stored request code and fires the callback at most once per
 * show.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.base.webview.WebViewActivity;
import com.pridalio.android.gamebase.base.webview.WebViewIntent;
import com.pridalio.android.gamebase.protocol.MaintenanceProtocolMessage;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;

final class MaintenancePage {

    public interface MaintenanceCallback {
        void onDismissed();
    }

    /**
     * Stays 0 until show runs; a result with code 0 then reaches close but finds no callback, so
     * nothing fires.
     */
    private int requestCode;
    private MaintenanceCallback callback;

    MaintenancePage() {
    }

    public void show(@NonNull Activity activity, @NonNull String title, @NonNull LaunchingMaintenanceInfo maintenanceInfo,
                     @Nullable MaintenanceCallback callback, int requestCode) {
        Logger.d("MaintenancePage", "show()");
        String urlString = maintenanceInfo.getUrl();
        Logger.i("MaintenancePage", "url: " + urlString);
        this.callback = callback;
        this.requestCode = requestCode;
        String pageTypeCode = maintenanceInfo.getPageTypeCode();
        // Compared ignoring case, e.g. "url" and "Url_Param" both take the external view; any
        // other value, empty included, uses the web view.
        if (pageTypeCode.equalsIgnoreCase("URL") || pageTypeCode.equalsIgnoreCase("URL_PARAM")) {
            showDetailExternalView(activity, urlString);
        } else {
            // The manifest meta-data value replaces the bundled asset page only when it is
            // non-empty.
            DetailUrlReader detailUrlReader = new DetailUrlReader(activity);
            String detailUrl = "file:///android_asset/www/maintenance/gamebase-maintenance.html";
            if (detailUrlReader.hasDetailUrl()) {
                detailUrl = detailUrlReader.getDetailUrl();
            }
            showDetailWebView(activity, title, detailUrl, maintenanceInfo);
        }
    }

    private void showDetailExternalView(@NonNull Activity activity, @NonNull String urlString) {
        Logger.d("MaintenancePage", "showDetailExternalView()");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlString));
        activity.startActivityForResult(intent, requestCode);
    }

    private void showDetailWebView(@NonNull Activity activity, @NonNull String title, @NonNull String urlString, @NonNull LaunchingMaintenanceInfo info) {
        Logger.d("MaintenancePage", "showDetailWebView()");
        // Bundles the title, the message, the dates as given and in local form, the timezone and
        // the page type; the handler registers it under protocol "gamebase" and name
        // "getMaintenanceInfo" and travels with the intent.
        MaintenanceProtocolMessage msg = new MaintenanceProtocolMessage(
                title
                , info.getMessage()
                , info.getBeginDate()
                , info.getEndDate()
                , info.getTimezone()
                , info.getLocalBeginDate()
                , info.getLocalEndDate()
                , info.getPageTypeCode());
        WebProtocolHandler webProtocolHandler = new WebProtocolHandler();
        webProtocolHandler.setProtocol("gamebase", "getMaintenanceInfo", msg);
        WebViewIntent webViewRequest = new WebViewIntent(activity, WebViewActivity.class);
        webViewRequest.setWebProtocolHandler(webProtocolHandler);
        webViewRequest.setUrl(urlString);
        webViewRequest.setMessage(info.getMessage());
        webViewRequest.setPageTypeCode(info.getPageTypeCode());
        webViewRequest.setNavigationBarVisible(false);
        webViewRequest.setTitle(GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("launching_maintenance_title"));
        webViewRequest.setDebugMode(Gamebase.isDebugMode());
        // Both branches use the stored request code, so whichever view ran, its result comes back
        // through onActivityResult.
        activity.startActivityForResult(webViewRequest, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == this.requestCode) {
            Logger.d("MaintenancePage", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + intent + ")");
            close();
        }
    }

    /**
     * Clearing the callback after calling it turns repeated or late results into no-ops.
     */
    private void close() {
        Logger.d("MaintenancePage", "Closed popup");
        if (callback != null) {
            callback.onDismissed();
            callback = null;
        }
    }

    /**
     * Reads the app's own "com.gamebase.maintenance.detail.url" meta-data once, at construction;
     * if the package lookup fails, there is no meta-data bundle or the key is absent, detailUrl
     * stays null and hasDetailUrl returns false.
     */
    private class DetailUrlReader {
        private String detailUrl;

        public DetailUrlReader(@NonNull Context context) {
            PackageManager packageManager;
            ApplicationInfo applicationInfo;

            try {
                packageManager = context.getPackageManager();
                if (packageManager != null) {
                    applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    Bundle bundle = applicationInfo.metaData;
                    if (bundle != null) {
                        detailUrl = bundle.getString("com.gamebase.maintenance.detail.url");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        public boolean hasDetailUrl() {
            return !TextUtils.isEmpty(detailUrl);
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }
}
