/*
 * Sent to the gateway by constant name to choose who supplies the renewed values.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * AUTO: the gateway makes the new values. MANUAL: the game gives them.
 */
public enum RenewalModeType {
    AUTO,
    MANUAL
}
