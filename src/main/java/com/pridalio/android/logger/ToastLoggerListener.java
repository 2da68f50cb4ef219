/*
 * Registered through ToastLogger.setLoggerListener; onFilter also receives the LogFilter that
 * dropped the entry, and onError the exception that lost it.
 */
package com.pridalio.android.logger;

import com.pridalio.android.logger.filter.LogFilter;

/**
 * Told, on the UI thread, what became of each log: sent, dropped by a filter, saved on the
 * device for a later send, or lost.
 */
public interface ToastLoggerListener {
  void onSuccess(LogEntry entry);

  void onFilter(LogEntry entry, LogFilter filter);

  void onSave(LogEntry entry);

  void onError(LogEntry entry, Exception exception);
}
