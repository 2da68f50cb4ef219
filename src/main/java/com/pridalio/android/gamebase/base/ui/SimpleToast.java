/*
 * Posts Toast.makeText(...).show() to the main Looper so any thread can show a toast. The toast
 * appears after the current main-thread message, even when the call comes from the main thread.
 * duration is Toast.LENGTH_SHORT or LENGTH_LONG.
 */
package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread: it is posted to the main thread.
 */
public final class SimpleToast {
    private SimpleToast() {
    }

    public static void showToast(final Context context, final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
