/*
 * Checked exception for settings that cannot be fetched; the two-argument form keeps the
 * underlying cause.
 */
package com.pridalio.android.logger.api;

/**
 * The logger settings could not be had from the server.
 */
public class SettingsException extends Exception {

  public SettingsException(String message) {
    super(message);
  }

  public SettingsException(String message, Throwable cause) {
    super(message, cause);
  }
}
