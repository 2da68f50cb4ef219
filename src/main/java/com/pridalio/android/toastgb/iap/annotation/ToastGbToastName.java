/*
 * Annotation with one required string. With no @Retention it defaults to CLASS, so reflection
 * can't read it.
 */
package com.pridalio.android.toastgb.iap.annotation;

public @interface ToastGbToastName {
    String value();
}
