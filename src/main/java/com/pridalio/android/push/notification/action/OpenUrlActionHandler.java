/*
 * Opens the link that ButtonActionCreator stored under OPEN_URL_LINK, then runs the base step.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * Opens the button's link.
 */
public class OpenUrlActionHandler extends ActionHandler {

    @Override
    public void execute(@NonNull Context context, @NonNull NotificationActionIntent actionIntent) {
        NotificationUtils.openURL(context,
                actionIntent.getParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK));
        // The base step runs whether or not the link could be opened.
        super.execute(context, actionIntent);
    }
}
