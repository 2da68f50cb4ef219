/*
 * Decodes local images for notifications, trying an app drawable by name first and a file path
 * second.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import com.pridalio.android.push.concurrent.Futures;

import java.util.concurrent.Future;

/**
 * Reads a source that is not a URL: the name of a drawable of the app, or else a file path.
 */
public class LocalBitmapFetcher implements BitmapFetcher {

    @NonNull
    @Override
    public Future<Bitmap> fetch(@NonNull Context context, @NonNull String source) {
        int resId = NotificationUtils.getResourceId(context, source, "drawable");
        // Decoding runs on the calling thread before fetch returns, and the future only wraps the
        // finished Bitmap, which is null when BitmapFactory cannot decode the source.
        return Futures.immediate(resId > 0
                ? BitmapFactory.decodeResource(context.getResources(), resId)
                : BitmapFactory.decodeFile(source));
    }
}
