package com.pridalio.android.gamebase.protocol;

/**
 * The web view command that closes the web view (gamebase://dismiss).
 */
public final class DismissProtocol {
}
