/*
 * Launches the app for an open-app button, then runs the base step.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Opens the app's launcher activity.
 */
public class OpenAppActionHandler extends ActionHandler {

    @Override
    public void execute(@NonNull Context context, @NonNull NotificationActionIntent actionIntent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity only the base step runs; NEW_TASK lets a non-activity
        // context start the activity.
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        super.execute(context, actionIntent);
    }
}
