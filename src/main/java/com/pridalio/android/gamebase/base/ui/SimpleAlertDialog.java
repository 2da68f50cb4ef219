/*
 * Static helpers that all lead to the eight-argument show, which posts the dialog build to the
 * main Looper so callers on any thread can use them. The shorter forms leave out the negative
 * button. The first form also labels the positive button with the platform's OK string.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * Shows an alert dialog from any thread: it is built and shown on the main thread. A button
 * without a label is left out.
 */
public final class SimpleAlertDialog {
    private SimpleAlertDialog() {
    }

    public static void show(Context context, String title, String message,
                            @Nullable DialogInterface.OnClickListener listener, boolean cancelable) {
        // getString runs on the caller's thread, before anything is posted.
        show(context, title, message, context.getString(android.R.string.ok), listener, null, null, cancelable);
    }

    public static void show(Context context, String title, String message, @Nullable String buttonLabel,
                            @Nullable DialogInterface.OnClickListener listener, boolean cancelable) {
        show(context, title, message, buttonLabel, listener, null, null, cancelable);
    }

    public static void show(final Context context, final String title, final String message,
                            @Nullable final String positiveLabel, @Nullable final DialogInterface.OnClickListener positiveListener,
                            @Nullable final String negativeLabel, @Nullable final DialogInterface.OnClickListener negativeListener,
                            final boolean cancelable) {
        // The build is posted even when the caller is already on the main thread, so the dialog
        // appears after the current message and never inside this call. The context has to be an
        // Activity that is still alive when the runnable runs, because an AlertDialog needs a
        // window.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(cancelable);
                // A null label drops the button even if a listener is given. A label with a null
                // listener gives a button that only dismisses the dialog.
                if (positiveLabel != null) {
                    builder.setPositiveButton(positiveLabel, positiveListener);
                }
                if (negativeLabel != null) {
                    builder.setNegativeButton(negativeLabel, negativeListener);
                }
                // Builds and shows in one step; the dialog is not returned, so callers cannot
                // dismiss it themselves.
                builder.show();
            }
        });
    }
}
