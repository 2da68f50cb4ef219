/*
 * Shows a non-dismissable alert telling the user of a ban, with a detail button and a close
 * button. The detail button opens BanDetailPage. When that page closes, the same popup is shown
 * again, so the user returns to the alert. The caller's callback fires only when the close button
 * is pressed. The host must route its activity results through onActivityResult, or the detail
 * page's close is never noticed and the popup does not reappear.
 */
package com.pridalio.android.gamebase.auth.ban;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;

/**
 * 계정 제재(밴) 공지 팝업을 제공합니다.
 */
public class BanPopup {
    /**
     * A single instance is shared by every show, so each detail view replaces the callback the
     * page holds.
     */
    private final BanDetailPage banDetailPage = new BanDetailPage();

    public interface BanPopupCallback {
        /**
         * 밴팝업이 닫히면 호출됩니다.
         */
        void onBanPopupClosed();
    }

    /**
     * This must be called from the hosting activity's onActivityResult. Results meant for other
     * screens pass through unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        banDetailPage.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 밴정보 팝업을 보여줍니다.<br><br>
     *
     *
     * @param activity  밴팝업을 보여줄 activity
     * @param banInfo   밴팝업 내용에 보여 줄 밴정보
     * @param callback  {@link BanPopupCallback}
     */
    public void showBanPopup(@NonNull final Activity activity, @NonNull final BanInfo banInfo, @NonNull final BanPopupCallback callback) {
        Logger.d("AuthSystemPopup", "showBanPopup()");
        SimpleAlertDialog.show(activity,
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_title"),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_user_message"),
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_show_detail_button"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing detail does not report a close to the caller. The popup only
                        // hands control to the detail page.
                        banDetailPage.show(activity, banInfo, new BanDetailPage.BanDetailCallback() {
                            @Override
                            public void onClosed() {
                                Logger.v("AuthSystemPopup", "Ban detail page closed.");
                                // Each return from the detail page re-shows the popup with a new
                                // wrapper that forwards to the previous callback. After any number
                                // of detail views, the chain still ends at the caller's original
                                // callback.
                                showBanPopup(activity, banInfo, new BanPopupCallback() {
                                    @Override
                                    public void onBanPopupClosed() {
                                        callback.onBanPopupClosed();
                                    }
                                });
                            }
                        });
                    }
                },
                GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.v("AuthSystemPopup", "Ban popup closed.");
                        // This is the only path that reports the popup closed to the caller.
                        callback.onBanPopupClosed();
                    }
                }, false);
    }
}
