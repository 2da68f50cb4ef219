/*
 * Turns the status code of a LaunchingInfo into the matching reaction, which may be silent
 * completion, a toast, an alert, a market page or a maintenance page, and reports the end through
 * one StatusCallback.onDismissed. showLaunchingStatus picks the branch, and each popup helper
 * wraps the caller's callback so it fires only after the user is done with the dialog and any
 * screen it launched. The market and maintenance screens are started for a result, so the host
 * activity must forward its onActivityResult here, or callbacks waiting on those screens never
 * fire. One MarketOpener and one MaintenancePage serve every call, and each holds only its latest
 * pending callback.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.GamebaseLanguage;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

public final class LaunchingStatusPopup {

    /**
     * Chooses only the title and button wording in showUpdateRequiredPopup; both values lead to
     * the same market step.
     */
    public enum RequiredUpdatePopupType {
        REQUIRED_UPDATE, UNREGISTERED_CLIENT_VERSION
    }

    /**
     * Completion signal for a status, raised once the user is done with whatever the status
     * showed, or immediately when the status shows nothing.
     */
    public interface StatusCallback {
        void onDismissed();
    }

    /**
     * Both helpers keep the callback and request code of the screen they last launched, which is
     * how onActivityResult routes a result back to the right waiting callback.
     */
    private final MaintenancePage maintenancePage = new MaintenancePage();
    private final MarketOpener marketOpener = new MarketOpener();

    public LaunchingStatusPopup() {
    }

    public void showLaunchingStatus(@NonNull final Activity activity, @NonNull LaunchingInfo launchingInfo, @NonNull final StatusCallback callback) {
        final LaunchingStatus launchingStatus = launchingInfo.getStatus();
        // Codes 200, 203 and 204 need no UI and complete at once; a code with no case goes to
        // default, which shows the number in an error alert, e.g. 999 gives "Unknown status code
        // (999)".
        switch (launchingStatus.getCode()) {
            case 200:
            case 203:
            case 204:
                callback.onDismissed();
                break;
            // 201 offers an optional update; the caller's callback fires only when the user picks
            // the later button, because a trip to the market brings the popup back.
            case 201: {
                showUpdateRecommendedPopup(activity, launchingStatus.getMessage(), launchingInfo.getMarketUrl(), new StatusCallback() {
                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                });
                break;
            }
            // 202 shows the server message as a long toast and completes without waiting for the
            // toast to disappear.
            case 202:
                SimpleToast.showToast(activity, launchingStatus.getMessage(), Toast.LENGTH_LONG);
                callback.onDismissed();
                break;
            // UpdateInfo.from pairs the message with the market URL; showUpdateRequiredPopup reads
            // them back as updateInfo.message and updateInfo.installUrl, and completion waits for
            // the market screen's result.
            case 300: {
                UpdateInfo updateInfo = UpdateInfo.from(launchingStatus.getMessage(), launchingInfo.getMarketUrl());
                showUpdateRequiredPopup(activity, updateInfo, RequiredUpdatePopupType.REQUIRED_UPDATE, new StatusCallback() {
                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                });
                break;
            }
            case 301: {
                showBlockedUserPopup(activity, launchingStatus.getMessage(), new StatusCallback() {
                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                });
                break;
            }
            // After the user closes this alert, the callback fires and then the app's task is
            // finished; see showServiceClosedPopup.
            case 302: {
                showServiceClosedPopup(activity, launchingStatus.getMessage(), new StatusCallback() {
                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                });
                break;
            }
            // 303 and 304 share the maintenance flow, which reads the URL and page type from
            // getMaintenanceInfo, so that value has to be present for these codes.
            case 303:
            case 304: {
                showServiceCheckPopup(activity, launchingStatus.getMessage(), launchingInfo.getMaintenanceInfo(), new StatusCallback() {
                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                });
                break;
            }
            // The server message goes behind a fixed prefix, e.g. message "db" gives
            // "INTERNAL_SERVER_ERROR(500) : db"; pressing OK completes.
            case 500: {
                GamebaseLanguage gamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
                String title = gamebaseLanguage.getLocalizedStringValue("common_error_label");
                String message = "INTERNAL_SERVER_ERROR(500) : " + launchingStatus.getMessage();
                String buttonLabel = gamebaseLanguage.getLocalizedStringValue("common_ok_button");
                showAlertPopup(activity, title, message, buttonLabel, new StatusCallback() {
                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                });
                break;
            }
            default: {
                GamebaseLanguage gamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
                String title = gamebaseLanguage.getLocalizedStringValue("common_error_label");
                String message = "Unknown status code (" + launchingStatus.getCode() + ")";
                String buttonLabel = gamebaseLanguage.getLocalizedStringValue("common_ok_button");
                showAlertPopup(activity, title, message, buttonLabel, new StatusCallback() {
                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                });
                break;
            }
        }
    }

    /**
     * Loops until the user declines: "later" completes, while "update now" opens the market and,
     * once the market returns or fails to open, shows this same popup again with a callback that
     * still leads to the caller's.
     */
    private void showUpdateRecommendedPopup(@NonNull final Activity activity, @NonNull final String message, @NonNull final String marketUrl,
                                            @NonNull final StatusCallback callback) {
        Logger.d("LaunchingStatusPopup", "showUpdateRecommendedPopup(" + message + ")");
        // Returning from the market shows the recommendation again
        final MarketOpener.MarketCallback marketCallback = new MarketOpener.MarketCallback() {
            @Override
            public void onDismissed() {
                // Posting instead of calling directly lets MarketOpener.close finish clearing its
                // callback before a new dialog is built; a new Handler uses the looper of the
                // thread that delivers onDismissed.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateRecommendedPopup(activity, message, marketUrl, new StatusCallback() {
                            @Override
                            public void onDismissed() {
                                callback.onDismissed();
                            }
                        });
                    }
                });
            }
        };

        GamebaseLanguage gamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = gamebaseLanguage.getLocalizedStringValue("launching_update_recommended_title");
        String positiveButtonLabel = gamebaseLanguage.getLocalizedStringValue("launching_update_now_label");
        String negativeButtonLabel = gamebaseLanguage.getLocalizedStringValue("launching_update_later_label");
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("LaunchingStatusPopup", "Clicked update now button.");
                // Uses request code 38291, as showUpdateRequiredPopup does; MarketOpener keeps a
                // single callback, so whichever openMarket ran last receives the result.
                marketOpener.openMarket(activity, marketUrl, marketCallback, 38291);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.d("LaunchingStatusPopup", "Clicked update later button.");
                callback.onDismissed();
            }
        };
        SimpleAlertDialog.show(activity, title, message, positiveButtonLabel, positiveListener, negativeButtonLabel, negativeListener, false);
    }

    /**
     * The one button opens updateInfo.installUrl, and the callback fires only after the market
     * screen reports a result, or straight away if the market cannot be opened.
     */
    public void showUpdateRequiredPopup(@NonNull final Activity activity, @NonNull final UpdateInfo updateInfo, @NonNull RequiredUpdatePopupType popupType, @NonNull final StatusCallback callback) {
        GamebaseLanguage gamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = gamebaseLanguage.getLocalizedStringValue("launching_update_required_title");
        String buttonLabel = gamebaseLanguage.getLocalizedStringValue("launching_update_now_label");
        // UNREGISTERED_CLIENT_VERSION swaps the title and button label only; the message and the
        // market step stay the same.
        if (popupType.equals(RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION)) {
            title = gamebaseLanguage.getLocalizedStringValue("launching_unregistered_client_version");
            buttonLabel = gamebaseLanguage.getLocalizedStringValue("launching_goto_store");
        }
        Logger.d("LaunchingStatusPopup", "showUpdateRequiredPopup(" + updateInfo.toString() + ")");
        showAlertPopup(activity, title, updateInfo.message, buttonLabel, new StatusCallback() {
            @Override
            public void onDismissed() {
                marketOpener.openMarket(activity, updateInfo.installUrl, new MarketOpener.MarketCallback() {
                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                }, 38291);
            }
        });
    }

    private void showBlockedUserPopup(@NonNull final Activity activity, @NonNull final String message, @NonNull final StatusCallback callback) {
        GamebaseLanguage gamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = gamebaseLanguage.getLocalizedStringValue("launching_blocked_user_title");
        String buttonLabel = gamebaseLanguage.getLocalizedStringValue("common_close_button");
        Logger.d("LaunchingStatusPopup", "showBlockedUserPopup(" + message + ")");
        // A blocked user gets a plain close alert; nothing beyond the caller's callback follows
        // it.
        showAlertPopup(activity, title, message, buttonLabel, new StatusCallback() {
            @Override
            public void onDismissed() {
                callback.onDismissed();
            }
        });
    }

    private void showServiceClosedPopup(@NonNull final Activity activity, @NonNull final String message, @NonNull final StatusCallback callback) {
        GamebaseLanguage gamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = gamebaseLanguage.getLocalizedStringValue("launching_service_closed_title");
        String buttonLabel = gamebaseLanguage.getLocalizedStringValue("common_close_button");
        Logger.d("LaunchingStatusPopup", "showServiceClosedPopup(" + message + ")");
        showAlertPopup(activity, title, message, buttonLabel, new StatusCallback() {
            @Override
            public void onDismissed() {
                callback.onDismissed();
                // Runs after the caller's callback, so the caller sees completion before
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity.
                ActivityCompat.finishAffinity(activity);
            }
        });
    }

    /**
     * The alert button leads to the maintenance page with request code 38292, and completion waits
     * until MaintenancePage sees that result; the status message is what MaintenancePage receives
     * as its title argument.
     */
    private void showServiceCheckPopup(@NonNull final Activity activity, @NonNull final String message, @NonNull final LaunchingMaintenanceInfo maintenanceInfo, @NonNull final StatusCallback callback) {
        GamebaseLanguage gamebaseLanguage = GamebaseSystemInfo.getInstance().getGamebaseLanguage();
        String title = gamebaseLanguage.getLocalizedStringValue("launching_maintenance_title");
        String buttonLabel = gamebaseLanguage.getLocalizedStringValue("common_show_detail_button");
        Logger.d("LaunchingStatusPopup", "showServiceCheckPopup(" + message + ")");
        showAlertPopup(activity, title, message, buttonLabel, new StatusCallback() {
            @Override
            public void onDismissed() {
                maintenancePage.show(activity, message, maintenanceInfo, new MaintenancePage.MaintenanceCallback() {
                    @Override
                    public void onDismissed() {
                        callback.onDismissed();
                    }
                }, 38292);
            }
        });
    }

    /**
     * Single-button alert shared by most branches; the label may be null, and pressing the button
     * is the only path to the callback.
     */
    private static void showAlertPopup(@NonNull final Activity activity, @NonNull String title, @NonNull String message, @Nullable String buttonLabel,
                                       @NonNull final StatusCallback callback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onDismissed();
            }
        };
        // The trailing false is passed through unchanged to SimpleAlertDialog.show, as in the
        // two-button call above.
        SimpleAlertDialog.show(activity, title, message, buttonLabel, listener, false);
    }

    /**
     * Must be called from the host activity; each helper compares the code with the request code
     * it stored and ignores the rest, so handing every result to both is harmless.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        marketOpener.onActivityResult(requestCode, resultCode, intent);
        maintenancePage.onActivityResult(requestCode, resultCode, intent);
    }
}
