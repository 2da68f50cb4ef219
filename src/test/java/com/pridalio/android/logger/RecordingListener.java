/*
 * Records each ToastLoggerListener callback as the event name followed by the log message, in a
 * list that several threads can use at once, so tests can wait for a count and then compare the
 * exact order.
 */
package com.pridalio.android.logger;

import com.pridalio.android.logger.filter.LogFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: records each listener call as "event message".
 */
public class RecordingListener implements ToastLoggerListener {

  /**
   * Callbacks arrive off the test thread, so a CopyOnWriteArrayList lets the test read while they
   * are appending.
   */
  public final List<String> events = new CopyOnWriteArrayList<>();

  @Override
  public void onSuccess(LogEntry entry) {
    events.add("success " + entry.getLogMessage());
  }

  @Override
  public void onFilter(LogEntry entry, LogFilter filter) {
    // Adds the filter's name so tests can tell which filter dropped the entry.
    events.add("filter " + entry.getLogMessage() + " by " + filter.getName());
  }

  @Override
  public void onSave(LogEntry entry) {
    events.add("save " + entry.getLogMessage());
  }

  @Override
  public void onError(LogEntry entry, Exception exception) {
    events.add("error " + entry.getLogMessage());
  }
}
