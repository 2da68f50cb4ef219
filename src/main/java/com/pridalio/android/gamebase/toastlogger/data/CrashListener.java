/*
 * Declares the source of user fields attached to each crash report.
 */
package com.pridalio.android.gamebase.toastlogger.data;

import java.util.Map;

/**
 * Supplies the fields sent with a crash report.
 */
public interface CrashListener {
    Map<String, Object> getUserFields();
}
