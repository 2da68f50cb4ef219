/*
 * Shows the ban alert that HeartbeatObservableActionHandler launches, as a dialog the user cannot
 * cancel, with its title, message and button text taken from intent extras. The stamp extra ties
 * this screen to a pending heartbeat callback. When the activity is destroyed, it passes the stamp
 * to the handler's static ban callback, which delivers the waiting message.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.log.Logger;

public class HeartbeatAlertActivity extends Activity {
    private AlertDialog dialog;
    private String stamp;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String alertTitle = intent.getStringExtra("alertTitle");
        String alertMessage = intent.getStringExtra("alertMessage");
        String alertButtonText = intent.getStringExtra("alertButtonText");
        stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Setting cancelable to false, together with the empty onBackPressed, leaves the button as
        // the only way to close the alert.
        builder.setTitle(alertTitle)
                .setMessage(alertMessage)
                .setCancelable(false)
                .setPositiveButton(alertButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        dialog = builder.create();
        dialog.show();
    }

    private void notifyCallback() {
        if (HeartbeatObservableActionHandler.getBanCallback() != null) {
            HeartbeatObservableActionHandler.getBanCallback().onStamp(stamp);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d("HeartbeatAlertActivity", "Heartbeat Alert Activity is destroyed.");

        // Dismissing here keeps the dialog window from outliving the activity.
        if (null != dialog) {
            dialog.dismiss();
        }
        notifyCallback();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    }
}
