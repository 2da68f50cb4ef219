/*
 * Parses a rich push payload into its group, buttons, large icon and media parts, and keeps the
 * original JSON as the source. toString and the Parcel form both use that source, and unparceling
 * runs the same parsing, so a rebuilt message has the same parts. Parts absent from the JSON are
 * null, and the buttons list is empty.
 */
package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 이미지, 버튼, 그룹을 사용하는 리치 메시지. It travels in a Parcel as its JSON source.
 */
public class RichMessage implements Parcelable {

    /**
     * Kept whole, so toString and the parcel reproduce the input, including keys that are not
     * parsed here.
     */
    @NonNull
    private final JSONObject source;
    @Nullable
    private final GroupInfo group;
    @NonNull
    private final List<ButtonInfo> buttons = new ArrayList<>();
    @Nullable
    private final LargeIconInfo largeIcon;
    @Nullable
    private final MediaInfo media;

    /**
     * optJSONObject returns null for a missing key or a non-object value, which the from methods
     * turn into null parts.
     */
    private RichMessage(@NonNull JSONObject source) throws JSONException {
        this.source = source;
        this.group = GroupInfo.from(source.optJSONObject("group"));
        JSONArray buttons = source.optJSONArray("buttons");
        // The null check covers a payload with no "buttons" array. getJSONObject throws when an
        // element is not an object, which aborts the whole message. For example, [{...}, "x"]
        // fails at i = 1.
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            this.buttons.add(ButtonInfo.from(buttons.getJSONObject(i)));
        }
        this.largeIcon = LargeIconInfo.from(source.optJSONObject("largeIcon"));
        this.media = MediaInfo.from(source.optJSONObject("media"));
    }

    /**
     * @throws JSONException when a button is not a JSON object
     */
    @NonNull
    public static RichMessage from(@NonNull JSONObject jsonObject) throws JSONException {
        return new RichMessage(jsonObject);
    }

    @Nullable
    public GroupInfo getGroup() {
        return group;
    }

    @NonNull
    public List<ButtonInfo> getButtons() {
        // Returns the internal list itself. Edits to it do not show in toString or the parcel,
        // which both use source.
        return buttons;
    }

    @Nullable
    public LargeIconInfo getLargeIcon() {
        return largeIcon;
    }

    @Nullable
    public MediaInfo getMedia() {
        return media;
    }

    @Override
    @NonNull
    public String toString() {
        return source.toString();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Only the JSON text is written. createFromParcel parses it again, so every part object is
        // rebuilt.
        dest.writeString(source.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RichMessage> CREATOR = new Creator<RichMessage>() {
        @Override
        public RichMessage createFromParcel(Parcel in) {
            try {
                return new RichMessage(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public RichMessage[] newArray(int size) {
            return new RichMessage[size];
        }
    };
}
