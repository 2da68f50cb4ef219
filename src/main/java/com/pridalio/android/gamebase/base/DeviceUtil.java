/*
 * Static getters for device and SIM facts, wrapping Build, TelephonyManager and helper libraries.
 * The TelephonyManager-based getters return null when that service is unavailable.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;

import com.pridalio.android.device.DeviceInfo;
import com.pridalio.android.telephony.TelephonyInfo;

/**
 * Facts about the device and its SIM.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    @Nullable
    public static String getAndroidId(Context context) {
        return DeviceInfo.getAndroidId(context);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The SIM operator's MCC and MNC, such as "45005".
     */
    @Nullable
    public static String getCarrierCode(Context context) {
        TelephonyManager manager = telephony(context);
        // getSystemService can return null, for example on a device without telephony. In that
        // case this returns null instead of throwing.
        return (manager != null) ? manager.getSimOperator() : null;
    }

    @Nullable
    public static String getCarrierName(Context context) {
        TelephonyManager manager = telephony(context);
        return (manager != null) ? manager.getSimOperatorName() : null;
    }

    @Nullable
    public static String getSimCountryCode(Context context) {
        // Unlike the two getters above, this reads the country from TelephonyInfo, not from the
        // TelephonyManager.
        return TelephonyInfo.getSimCountryIso(context);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
