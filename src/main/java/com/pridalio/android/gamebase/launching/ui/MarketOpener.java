/*
 * Opens a store or install URL with ACTION_VIEW and calls the pending MarketCallback once, either
 * when that screen reports a result or when it cannot be started. openMarket stores the callback
 * and request code first, so both the forwarded onActivityResult and the failure path find them.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;

final class MarketOpener {

    public interface MarketCallback {
        void onDismissed();
    }

    private String notFoundMessage;
    private MarketCallback callback;
    private int requestCode;

    /**
     * The not-found text is resolved once, when the object is created, not when the toast is
     * shown.
     */
    public MarketOpener() {
        notFoundMessage = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("android_launching_market_app_not_exist_message");
    }

    void openMarket(@NonNull Activity activity, @NonNull String installUrl, @Nullable MarketCallback callback, int requestCode) {
        Logger.d("MarketOpener", "openMarket(" + installUrl + ")");
        // A second call before the first result overwrites this callback, so only the latest
        // caller is notified.
        this.callback = callback;
        this.requestCode = requestCode;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(installUrl));
            activity.startActivityForResult(intent, this.requestCode);
        } catch (ActivityNotFoundException e) {
            Logger.w("MarketOpener", "openMarket(" + installUrl + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            Logger.w("MarketOpener", "This device may do not have the market application.");
            showNotFoundToast(activity);
            close();
        } catch (Exception e) {
            Logger.w("MarketOpener", "openMarket(" + installUrl + ") occur the exception");
            Logger.w("MarketOpener", e.getMessage());
            close();
        }
    }

    public void showNotFoundToast(@NonNull Activity activity) {
        Gamebase.Util.showToast(activity.getApplicationContext(), notFoundMessage, Toast.LENGTH_LONG);
    }

    private void close() {
        Logger.d("MarketOpener", "Closed");
        if (callback != null) {
            callback.onDismissed();
            callback = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            Logger.d("MarketOpener", "onActivityResult(RequestCode: " + requestCode + ", ResultCode: " + resultCode + ", data: " + data + ")");
            close();
        }
    }
}
