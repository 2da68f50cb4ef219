/*
 * Base of a named rule that decides, through filter(), whether a log is kept; the name and the
 * enabled flag are fixed when the filter is constructed.
 */
package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

/**
 * A rule that a log passes before it is sent.
 */
public abstract class LogFilter {

  private final String name;
  private final boolean enabled;

  protected LogFilter(@NonNull String name, boolean enabled) {
    this.name = name;
    this.enabled = enabled;
  }

  @NonNull
  public String getName() {
    return name;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * @return 0 when the log passes, 1 when it is dropped.
   */
  public abstract int filter(@NonNull LogData data);
}
