/*
 * Marker annotation that carries one required string value.
 */
package com.pridalio.android.toastgb.iap.annotation;

public @interface ToastGbOngateName {
    String value();
}
