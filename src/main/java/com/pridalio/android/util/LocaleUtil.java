/*
 * Reads the country and language of the default locale afresh on every call, so the results follow
 * locale changes.
 */
package com.pridalio.android.util;

import java.util.Locale;

public final class LocaleUtil {

  private LocaleUtil() {
  }

  public static String getCountry() {
    return Locale.getDefault().getCountry();
  }

  public static String getLanguage() {
    return Locale.getDefault().getLanguage();
  }
}
