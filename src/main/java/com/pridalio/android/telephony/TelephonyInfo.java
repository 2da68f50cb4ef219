/*
 * Reads the SIM's country code from the telephony service.
 */
package com.pridalio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

public final class TelephonyInfo {

  private TelephonyInfo() {
  }

  @Nullable
  public static String getSimCountryIso(Context context) {
    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Null when the device offers no telephony service.
    return (manager != null) ? manager.getSimCountryIso() : null;
  }
}
