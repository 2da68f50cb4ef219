/*
 * Notification group key and description read from the "group" object of a rich message.
 */
package com.pridalio.android.push.message;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 알림 그룹 정보. {@link RichMessage}에 포함된다.
 */
public class GroupInfo {
    @Nullable
    private final String key;
    @Nullable
    private final String description;

    private GroupInfo(@Nullable String key, @Nullable String description) {
        this.key = key;
        this.description = description;
    }

    @Nullable
    static GroupInfo from(@Nullable JSONObject jsonObject) {
        // A null object, meaning "group" is absent or not an object, gives a null GroupInfo.
        // Missing keys inside the object become null fields.
        return jsonObject == null ? null
                : new GroupInfo(jsonObject.optString("key", null), jsonObject.optString("description", null));
    }

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
