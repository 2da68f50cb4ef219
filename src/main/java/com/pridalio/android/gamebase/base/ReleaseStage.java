/*
 * Names the three release stage strings and checks a value against them.
 */
package com.pridalio.android.gamebase.base;

/**
 * 릴리즈 스테이지 값 선언
 *
 */
public final class ReleaseStage {
    public static final String ALPHA = "alpha";
    public static final String BETA = "beta";
    public static final String REAL = "real";

    public static boolean isDefinedStage(String value) {
        // This is an exact, case-sensitive match against the public String fields found by
        // reflection, unlike the isX checks.
        return Utility.hasStringConstant(ReleaseStage.class.getName(), value);
    }

    public static  boolean isAlpha(String value) {
        // Case-insensitive; a null value throws NullPointerException.
        return value.equalsIgnoreCase(ALPHA);
    }

    public static  boolean isBeta(String value) {
        return value.equalsIgnoreCase(BETA);
    }

    public static  boolean isReal(String value) {
        return value.equalsIgnoreCase(REAL);
    }
}
