/*
 * Large icon source read from the "largeIcon" object of a rich message.
 */
package com.pridalio.android.push.message;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 큰 아이콘 정보: 이미지 URL 또는 리소스 이름. {@link RichMessage}에 포함된다.
 */
public class LargeIconInfo {
    @Nullable
    private final String source;

    private LargeIconInfo(@Nullable String source) {
        this.source = source;
    }

    @Nullable
    static LargeIconInfo from(@Nullable JSONObject jsonObject) {
        // Absent or non-object input gives null, and a missing "source" gives a null source.
        return jsonObject == null ? null : new LargeIconInfo(jsonObject.optString("source", null));
    }

    @Nullable
    public String getSource() {
        return source;
    }
}
