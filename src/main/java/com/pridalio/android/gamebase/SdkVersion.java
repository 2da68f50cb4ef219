package com.pridalio.android.gamebase;

/**
 * The sdk version class.
 * It contains sdk version name
 */
public class SdkVersion {
    /** The sdk version name : 2.8.0 */
    public static final String VERSION_NAME = "2.8.0";
}
