/*
 * Fingerprints one log record for duplicate detection: the Hash.md5 of type, level and message
 * joined together, plus the creation time. Equality looks only at the fingerprint, while ordering
 * uses the creation time, so two records with the same content at different times are equal but
 * sort apart.
 */
package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.security.Hash;

class DuplicateEntry implements Comparable {

    private final String md5Hash;
    private final long createTime;

    DuplicateEntry(@NonNull String logType, @NonNull LogLevel logLevel, @NonNull String logMessage, long createTime) {
        // The level enters the string through its toString, with no separators between the three
        // parts.
        this.md5Hash = Hash.md5(logType + logLevel + logMessage);
        this.createTime = createTime;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        return compareByCreateTime((DuplicateEntry)another);
    }

    @NonNull
    private String getMd5Hash() {
        return this.md5Hash;
    }

    long getCreateTime() {
        return this.createTime;
    }

    @Override
    public int hashCode() {
        return ((md5Hash.hashCode() + 31) * 31) + Long.valueOf(createTime).hashCode();
    }

    /**
     * List.contains in the filter relies on this: entries match by content hash whatever their
     * times.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        if (this == o) {
            return true;
        }

        DuplicateEntry that = (DuplicateEntry) o;
        return md5Hash.equals(that.getMd5Hash());
    }

    /**
     * Returns -1, 0 or 1 by comparing the times directly, rather than by subtracting them, which
     * could overflow.
     */
    public int compareByCreateTime(@NonNull DuplicateEntry another) {
        if (this.createTime < another.getCreateTime()) {
            return -1;
        }

        if (this.createTime > another.getCreateTime()) {
            return 1;
        }

        return 0;
    }

    @Override
    public String toString() {
        return "{\n"
                + "\thashMd5= " + md5Hash + "\n"
                + "\tcreateTime= " + createTime + "\n}";
    }
}
