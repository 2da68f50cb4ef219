/*
 * Maps each optional field to the camel-case name that getValue returns, such as SCREEN_SIZE to
 * "screenSize".
 */
package com.pridalio.android.analytics;

/**
 * The optional fields of the collection indicator; the values are the policy names a game allows.
 */
public enum DataField {
  APP_DETAIL("appDetail"),
  SCREEN_SIZE("screenSize"),
  LOCALE("locale");

  private final String value;

  DataField(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
