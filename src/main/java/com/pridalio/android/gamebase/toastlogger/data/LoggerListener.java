/*
 * Declares the four outcomes a game log can have, each call receiving the log entry, plus the
 * filter or the GamebaseException where one applies.
 */
package com.pridalio.android.gamebase.toastlogger.data;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Told what became of each game log: sent, held back by a filter, saved for later, or failed.
 */
public interface LoggerListener {
    void onSuccess(LogEntry logEntry);

    void onFilter(LogEntry logEntry, LogFilter logFilter);

    void onSave(LogEntry logEntry);

    void onError(LogEntry logEntry, GamebaseException exception);
}
