/*
 * An immutable description of one notification button, read from a JSON object. A missing name,
 * link or hint becomes null, and a missing or unrecognized buttonType becomes UNKNOWN, so from
 * never fails on the object's content.
 */
package com.pridalio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 알림 버튼 정보. {@link RichMessage}에 포함된다.
 */
public class ButtonInfo {
    @NonNull
    private final ButtonType buttonType;
    @Nullable
    private final String name;
    @Nullable
    private final String link;
    @Nullable
    private final String hint;

    private ButtonInfo(@NonNull ButtonType buttonType, @Nullable String name, @Nullable String link,
                       @Nullable String hint) {
        this.buttonType = buttonType;
        this.name = name;
        this.link = link;
        this.hint = hint;
    }

    @NonNull
    static ButtonInfo from(@NonNull JSONObject jsonObject) {
        // A missing buttonType reaches ButtonType.from as a string that matches no constant, so
        // the result is UNKNOWN. The three optional fields use null as their fallback.
        return new ButtonInfo(ButtonType.from(jsonObject.optString("buttonType")),
                jsonObject.optString("name", null),
                jsonObject.optString("link", null),
                jsonObject.optString("hint", null));
    }

    @NonNull
    public ButtonType getButtonType() {
        return buttonType;
    }

    /**
     * 버튼에 표시할 이름
     */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * OPEN_URL 버튼이 여는 URL
     */
    @Nullable
    public String getLink() {
        return link;
    }

    /**
     * REPLY 버튼의 입력 힌트
     */
    @Nullable
    public String getHint() {
        return hint;
    }

    /**
     * 버튼 타입. UNKNOWN 외의 이름은 PushAction.ActionType 의 이름과 같다.
     */
    public enum ButtonType {
        UNKNOWN, REPLY, OPEN_APP, OPEN_URL, DISMISS;

        @NonNull
        static ButtonType from(@Nullable String type) {
            // Matches constant names exactly and by case: "OPEN_URL" gives OPEN_URL, while
            // "open_url" or null gives UNKNOWN. The text "UNKNOWN" also maps to UNKNOWN.
            for (ButtonType value : values()) {
                if (value.name().equals(type)) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}
