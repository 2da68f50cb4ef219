/*
 * Names the API version that the logger puts into its request paths.
 */
package com.pridalio.android.logger;

/**
 * The version of the logger service's API, the first part of its paths.
 */
public enum ApiVersion {
  V1
}
