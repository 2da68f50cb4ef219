/*
 * The read-only notice part of the launching reply. LaunchingInfo.hasNoticeInfo tells whether the
 * reply carried a notice at all, and url may be null.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A notice shown at launching; the url, when present, is its detail page.
 */
public class LaunchingNoticeInfo extends ValueObject {
    private String title;
    private String message;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
