/*
 * Carries the ban details of a refused login; from reads the error's "ban" extra and parses it
 * only when it is a JSON string.
 */
package com.pridalio.android.gamebase.auth.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Why and how long a member is banned, as the gateway's login refusal gives it under "ban".
 */
public final class BanInfo extends ValueObject {
    public String userId;
    /** "TEMPORARY" or "PERMANENT". */
    public String banType;
    /** Epoch milliseconds. */
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;

    /**
     * @return the ban info that the error carries, or null
     */
    @Nullable
    public static BanInfo from(@Nullable GamebaseException exception) {
        Object ban = (exception != null) ? exception.getExtra("ban") : null;
        // A null error, a missing extra or a non-string extra all give null rather than throwing.
        return (ban instanceof String) ? fromJson((String) ban, BanInfo.class) : null;
    }
}
