/*
 * Drops log records that repeat a recently seen type, level and message. It keeps a list of
 * fingerprints sorted by creation time. Each filter call first evicts fingerprints older than the
 * window, measured against the current clock. It then returns 1 if an equal fingerprint remains;
 * otherwise it records the new one and returns 0. The list is bounded by a capacity, and the
 * oldest entry is evicted when it is full.
 */
package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DuplicateLogFilter extends LogFilter {

    private static final String FILTER_NAME = "DuplicateLogFilter";
    /**
     * By default the window is 2000 ms and up to 2048 fingerprints are kept.
     */
    private static final long DEFAULT_WINDOW_MS = 2000;
    private static final int DEFAULT_CAPACITY = 2048;

    private final List<DuplicateEntry> recentEntries;
    private final int capacity;
    private long windowMillis;

    DuplicateLogFilter(int capacity, long millis, boolean filterEnabled) {
        super(FILTER_NAME, filterEnabled);

        this.recentEntries = new ArrayList<>();
        this.capacity = capacity;
        this.windowMillis = millis;
    }

    DuplicateLogFilter(long millis, boolean filterEnabled) {
        this(DEFAULT_CAPACITY, millis, filterEnabled);
    }

    public DuplicateLogFilter(boolean filterEnabled) {
        this(DEFAULT_WINDOW_MS, filterEnabled);
    }

    public void setWindowMillis(long millis) {
        this.windowMillis = millis;
    }

    long getWindowMillis() {
        return windowMillis;
    }

    @Override
    public int filter(@NonNull LogData entry) {
        if (!isEnabled()) {
            return 0;
        }

        String logType = entry.logType();
        LogLevel logLevel = entry.logLevel();
        String logMessage = entry.logMessage();
        long logTime = entry.logTime();
        // Records with a null part or a zero time pass through and are not remembered.
        if (logType == null || logLevel == null || logMessage == null || logTime == 0) {
            return 0;
        }

        long now = System.currentTimeMillis();
        Iterator<DuplicateEntry> iterator = recentEntries.iterator();
        // Eviction stops at the first entry inside the window, which is correct only because the
        // list is sorted oldest first. Worked example: window 2000, now 10000; an entry at 7500
        // (diff 2500) is removed, and one at 8500 (diff 1500) stops the loop.
        while (iterator.hasNext()) {
            DuplicateEntry duplicateEntry = iterator.next();
            long duplicateTime = duplicateEntry.getCreateTime();

            long timeDiff = now - duplicateTime;
            if (timeDiff <= windowMillis) {
                break;
            }

            iterator.remove();
        }

        DuplicateEntry newEntry = new DuplicateEntry(logType, logLevel, logMessage, logTime);
        // A duplicate is not added, so the window keeps counting from the first occurrence: with a
        // 2000 ms window, repeats of a record made at 1000 are dropped until the clock passes
        // 3000.
        if (recentEntries.contains(newEntry)) {
            return 1;
        }

        // Index 0 holds the oldest entry because of the sort below.
        if (recentEntries.size() >= capacity) {
            recentEntries.remove(0);
        }

        recentEntries.add(newEntry);
        // The sort restores ascending time order, because a record's logTime can be earlier than
        // entries already held.
        Collections.sort(recentEntries, new Comparator<DuplicateEntry>() {
            @Override
            public int compare(DuplicateEntry e1, DuplicateEntry e2) {
                return e1.compareByCreateTime(e2);
            }
        });

        return 0;
    }

    @Override
    public String toString() {
        return recentEntries.toString();
    }
}
