/*
 * Popup switches whose defaults show nothing; the sub-flags start on, so setting enablePopup alone
 * turns on both popups.
 */
package com.pridalio.android.gamebase.ui;

/**
 * Which of the SDK's own popups are shown. enablePopup switches them all; each other flag takes
 * effect only while it is on.
 */
public class UIPopupConfiguration {
    public boolean enablePopup = false;
    public boolean enableLaunchingStatusPopup = true;
    public boolean enableBanPopup = true;
}
