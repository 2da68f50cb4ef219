/*
 * Checks a required input and returns an error instead of throwing.
 */
package com.pridalio.android.gamebase.base;

import androidx.annotation.Nullable;

/**
 * Checks a required parameter without throwing.
 */
public final class ParameterValidator {
    private ParameterValidator() {
    }

    /**
     * @return null when the value is present (a non-empty string, or any other non-null object),
     * else an error naming the parameter
     */
    @Nullable
    public static GamebaseException validate(@Nullable Object value, String name) {
        // Besides null, only the empty string is rejected; a whitespace-only string or an empty
        // collection passes. For example, validate("", "userId") returns code 3 with "userId is
        // null or empty." appended.
        if (value == null || (value instanceof String && ((String) value).isEmpty())) {
            return GamebaseError.newErrorWithAppendMessage(ParameterValidator.class.getName(),
                    GamebaseError.INVALID_PARAMETER, name + " is null or empty.");
        }
        return null;
    }
}
