/*
 * Sent to the gateway by constant name to choose what a renewal replaces.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * What a renewal changes: the password, or the id and the password.
 */
public enum RenewalTargetType {
    PASSWORD,
    ID_PASSWORD
}
