/*
 * Holds fixed build constants for the push module: a release build with debugging off, no flavor,
 * and its application ID and version values.
 */
package com.pridalio.android.push;

public final class ToastPushBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pridalio.android.push";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.pridalio.android.push";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.19.4";
}
