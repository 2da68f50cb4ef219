/*
 * Shared string constants: two lifetime kinds, three platform names and NATIVE, with no logic
 * attached.
 */
package com.pridalio.android.gamebase.constants;

public class TypeConstants {
    public static final String TEMPORARY = "TEMPORARY";
    public static final String PERMANENT = "PERMANENT";
    public static final String ANDROID = "Android";
    public static final String AOS = "AOS";
    public static final String NATIVE = "NATIVE";
}
