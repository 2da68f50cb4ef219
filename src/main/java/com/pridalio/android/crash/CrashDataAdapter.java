/*
 * Its map is added to a crash report's fields when the crash is reported.
 */
package com.pridalio.android.crash;

import java.util.Map;

/**
 * Gives the extra fields that a crash report carries; asked at crash time.
 */
public interface CrashDataAdapter {
  Map<String, Object> getUserFields();
}
