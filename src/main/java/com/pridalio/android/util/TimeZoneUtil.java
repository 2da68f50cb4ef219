/*
 * Returns the ID of the default time zone, read afresh on each call.
 */
package com.pridalio.android.util;

import java.util.TimeZone;

public final class TimeZoneUtil {

  private TimeZoneUtil() {
  }

  public static String getId() {
    return TimeZone.getDefault().getID();
  }
}
