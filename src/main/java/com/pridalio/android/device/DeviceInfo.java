/*
 * Reads the device's ANDROID_ID from secure settings through the context's content resolver; the
 * result may be null.
 */
package com.pridalio.android.device;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.Nullable;

public final class DeviceInfo {

  private DeviceInfo() {
  }

  @Nullable
  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
}
