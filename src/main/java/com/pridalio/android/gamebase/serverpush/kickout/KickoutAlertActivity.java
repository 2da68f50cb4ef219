/*
 * Shows the kickout alert using the title, message and button text from the launching intent, and
 * keeps the intent's stamp. The dialog cannot be cancelled and back presses are ignored, so the
 * button's finish() is the user's only way out. When the activity is destroyed, it hands the stamp
 * to KickoutEventHandler's static resolver, which completes the pending callback for that stamp.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

public class KickoutAlertActivity extends Activity {
	private AlertDialog alertDialog;
	private String stamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

        String alertTitle = intent.getStringExtra("alertTitle");
        String alertMessage = intent.getStringExtra("alertMessage");
        String alertButtonText = intent.getStringExtra("alertButtonText");
        stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(alertTitle)
				.setMessage(alertMessage)
				.setCancelable(false)
				.setPositiveButton(alertButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
                        finish();
                    }
				});

        alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {}
	
	private void resolveCallback() {
        if (KickoutEventHandler.getResolver() != null) {
            KickoutEventHandler.getResolver().onResolved(stamp);
        }
	}

	@Override
	protected void onDestroy() {
		Logger.d("KickoutAlertActivity", "Kickout Alert Activity is destroyed.");
		
		// Dismissing here keeps the dialog window from outliving the activity. Resolution then
		// runs on any destroy, not only after a button press.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		
		resolveCallback();

		super.onDestroy();
	}
}
