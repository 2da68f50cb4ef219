/*
 * Parses dotted numeric version strings and orders them part by part as integers, counting missing
 * parts as zero. So "1.2" equals "1.2.0", and "1.10" is greater than "1.9". equals, hashCode and
 * the isX helpers all rest on compareVersion.
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.NonNull;

public class Version implements Comparable<Object> {
    private String version;

    //-- return 1 when self is higher, -1 lower, 0 equal
    @Override
    public int compareTo(@NonNull Object o) {
        // Casts the argument, so comparing with anything but a Version throws ClassCastException.
        return compareVersion((Version) o);
    }

    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("VersionUtil can not be null");
        }
        // Accepts digits separated by single dots, with no sign, spaces or trailing dot. Parts too
        // big for an int pass this check but make parseInt throw during comparison.
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }

        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    //-- return 1 when self is higher, -1 lower, 0 equal
    public int compareVersion (@NonNull Version o) {
        String[] versions1 = this.getVersion().split("\\.");
        String[] versions2 = o.getVersion().split("\\.");

        // The shorter version is padded with zeros: comparing 1.2 with 1.2.1 ends by comparing 0
        // with 1 and returns -1.
        int len = Math.max(versions1.length, versions2.length);

        for(int i = 0; i < len ; i++) {
            int value1 = i < versions1.length ? Integer.parseInt(versions1[i]) : 0;
            int value2 = i < versions2.length ? Integer.parseInt(versions2[i]) : 0;
            if (value1 < value2) {
                return -1;
            } else if(value1 > value2) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null) { return false; }
        if (getClass() != o.getClass()) { return false; }

        return compareVersion((Version)o) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zero parts leave a version equal, so they leave its hash alone too.
        String[] parts = version.split("\\.");
        int end = parts.length;
        // "1.2.0" and "1.2" both end at [1, 2] and hash to 31*1+2 = 33, while "0.0" strips to
        // nothing and hashes to 0.
        while (end > 0 && Integer.parseInt(parts[end - 1]) == 0) {
            end--;
        }
        int hash = 0;
        for (int i = 0; i < end; i++) {
            hash = 31 * hash + Integer.parseInt(parts[i]);
        }
        return hash;
    }

    public boolean isEqualTo(String version) {
        // Each helper parses its argument first, so an invalid or null string throws
        // IllegalArgumentException.
        return equals(new Version(version));
    }

    public boolean isGreaterThan(String version) {
        return compareVersion(new Version(version)) > 0;
    }

    public boolean isGreaterOrEqual(String version) {
        return compareVersion(new Version(version)) >= 0;
    }

    public boolean isLessThan(String version) {
        return compareVersion(new Version(version)) < 0;
    }

    public boolean isLessOrEqual(String version) {
        return compareVersion(new Version(version)) <= 0;
    }

}
