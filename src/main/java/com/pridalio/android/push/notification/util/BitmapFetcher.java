/*
 * Contract for turning an image source string into a Bitmap, returned as a Future so that an
 * implementation can finish the work later.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.util.concurrent.Future;

/**
 * Fetches the image of a message's large icon or media source.
 */
public interface BitmapFetcher {
    @NonNull
    Future<Bitmap> fetch(@NonNull Context context, @NonNull String source);
}
