/*
 * Checks DuplicateLogFilter. It returns 0 to pass an entry and 1 to drop an entry that repeats a
 * recent one with the same level and message inside its time window; a capacity limit and an
 * enabled flag change which entries count as repeats.
 */
package com.pridalio.android.logger.filter;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.LogLevel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DuplicateLogFilterTest {

  private static LogEntry entry(LogLevel level, String message) {
    return LogEntry.newBuilder().setLogLevel(level).setLogMessage(message).build();
  }

  @Test
  public void aRepeatWithinTheWindowIsDroppedAndOneAfterItPasses() throws Exception {
    // A window of 100 with the filter enabled; the sleep of 150 ms below outlasts it, so a later
    // repeat passes again.
    DuplicateLogFilter filter = new DuplicateLogFilter(100, true);
    assertEquals(0, filter.filter(entry(LogLevel.INFO, "a")));
    assertEquals(1, filter.filter(entry(LogLevel.INFO, "a")));
    // The same message at another level is not a duplicate.
    assertEquals(0, filter.filter(entry(LogLevel.WARN, "a")));
    Thread.sleep(150);
    assertEquals(0, filter.filter(entry(LogLevel.INFO, "a")));
    assertEquals(1, filter.filter(entry(LogLevel.INFO, "a")));
  }

  @Test
  public void theOldestEntryMakesRoomAndADisabledFilterPassesAll() {
    // With a capacity of 1, recording b evicts a, so a passes again even inside the long window.
    DuplicateLogFilter filter = new DuplicateLogFilter(1, 10_000, true);
    filter.filter(entry(LogLevel.INFO, "a"));
    filter.filter(entry(LogLevel.INFO, "b"));
    assertEquals(0, filter.filter(entry(LogLevel.INFO, "a")));

    // A disabled filter passes every repeat.
    DuplicateLogFilter disabled = new DuplicateLogFilter(false);
    disabled.filter(entry(LogLevel.INFO, "a"));
    assertEquals(0, disabled.filter(entry(LogLevel.INFO, "a")));
  }
}
