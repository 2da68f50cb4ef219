/*
 * Defines the audit action names passed to PushAuditLogger; the annotation marks String parameters
 * and locals expected to hold one of these values and is discarded after compilation.
 */
package com.pridalio.android.push.audit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
@Retention(RetentionPolicy.SOURCE)
public @interface AuditAction {
    String REGISTER = "REGISTER";
    String UNREGISTER = "UNREGISTER";
    String QUERY = "QUERY";
    String ANALYTICS = "ANALYTICS";
    String NOTIFICATION = "NOTIFICATION";
    String GET_TOKEN = "GET_TOKEN";
}
