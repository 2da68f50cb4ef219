/*
 * Resizes images for use as a notification's large icon.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Scales the image to the platform's large notification icon size; null stays null.
     */
    @Nullable
    public static Bitmap toLargeIcon(@NonNull Context context, @Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Resources resources = context.getResources();
        // Width and height come from the platform dimensions in pixels and are applied
        // independently, so the aspect ratio is not kept; true turns on filtering while scaling.
        return Bitmap.createScaledBitmap(bitmap,
                resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);
    }
}
