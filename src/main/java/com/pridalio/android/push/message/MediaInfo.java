package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import org.json.JSONObject;

/**
 * 이미지 메시지를 위한 클래스
 */
public class MediaInfo implements Parcelable {

    /**
     * 로그 출력용 태그
     */
    private static final String TAG = MediaInfo.class.getSimpleName();

    /**
     * {@link #mediaType} 필드 키 값
     */
    private static final String KEY_MEDIA_TYPE = "mediaType";

    /**
     * {@link #source} 필드 키 값
     */
    private static final String KEY_SOURCE = "source";

    /**
     * {@link #expandable} 필드 키 값
     */
    private static final String KEY_EXPANDABLE = "expandable";

    /**
     * 미디어 타입
     */
    @Nullable
    private MediaType mediaType;

    /**
     * 이미지 URL
     */
    @Nullable
    private String source;

    /**
     * 알림을 펼쳤을 때 이미지를 보여줄 것인지 설정
     */
    private boolean expandable;

    /**
     * 생성자
     *
     * @param mediaType  이미지 타입
     * @param source     이미지 URL
     * @param expandable 알림을 펼쳤을 때 이미지를 보여줄 것인지 여부
     */
    private MediaInfo(@NonNull MediaType mediaType, @Nullable String source, boolean expandable) {
        this.mediaType = mediaType;
        this.source = source;
        this.expandable = expandable;
    }

    /**
     * 미디어 타입을 반환한다
     *
     * @return 미디어타입
     */
    @Nullable
    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * 미디어 타입을 설정한다.
     *
     * @param mediaType 미디어타입
     */
    public void setMediaType(@Nullable MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * 이미지의 URL을 반환한다.
     *
     * @return 이미지 URL
     */
    @Nullable
    public String getSource() {
        return source;
    }

    /**
     * 이미지 URL을 설정한다.
     *
     * @param source 이미지 URL
     */
    public void setSource(@Nullable String source) {
        this.source = source;
    }

    /**
     * 알림을 펼쳤을 때 이미지를 보여줄 것인지 반환한다.
     *
     * @return 알림을 펼쳤을 때 이미지를 보여줄 것인지 여부
     */
    public boolean isExpandable() {
        return expandable;
    }

    /**
     * 알림을 펼쳤을 때 이미지를 보여줄 것인지 여부를 설정한다.
     *
     * @param expandable 알림을 펼쳤을 때 이미지를 보여줄 것인지 여부
     */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    @Override
    @NonNull
    public String toString() {
        return "MediaInfo{"
                + "mediaType='" + mediaType + '\''
                + ", source='" + source + '\''
                + ", expandable=" + expandable + '}';
    }

    /**
     *  JSON 데이터에서 객체를 생성한다.
     *
     * @param jsonObject 미디어 정보 JSONObject
     * @return MediaInfo
     */
    @Nullable
    public static MediaInfo from(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // optString returns "" for a missing key, and MediaType.from maps that to UNKNOWN. A
        // missing or unrecognised type therefore drops the whole media entry.
        MediaType mediaType = MediaType.from(jsonObject.optString(KEY_MEDIA_TYPE));

        if (mediaType == MediaType.UNKNOWN) {
            PushLog.e(TAG, "media.mediaType is unknown");
            return null;
        }

        // A missing or empty source also yields null. Only an entry with both a known type and a
        // source is built.
        String source = jsonObject.optString(KEY_SOURCE);
        if (TextUtils.isEmpty(source)) {
            PushLog.e(TAG, "media.source is invalid : " + source);
            return null;
        }

        // expandable is false when the key is absent.
        return new MediaInfo(mediaType, source, jsonObject.optBoolean(KEY_EXPANDABLE));
    }

    /**
     * 미디어 타입
     */
    public enum MediaType {
        UNKNOWN, IMAGE;

        /**
         * 로그 출력용 태그
         */
        private static final String TAG = MediaType.class.getSimpleName();

        /**
         * 미디어 타입으로 변환
         *
         * @param mediaType 미디어 타입 문자열
         * @return mediaType
         */
        @NonNull
        public static MediaType from(@Nullable String mediaType) {
            // A missing or empty type becomes UNKNOWN and is logged rather than thrown.
            if (TextUtils.isEmpty(mediaType)) {
                PushLog.e(TAG, "richMessage.media.mediaType cannot null or empty.");
                return UNKNOWN;
            }

            // Matching is case-sensitive: "IMAGE" gives IMAGE, while "image" is logged and gives
            // UNKNOWN.
            try {
                return MediaType.valueOf(mediaType);
            } catch (IllegalArgumentException e) {
                PushLog.e(TAG, "richMessage.media.mediaType=" + mediaType + " is not supported.", e);
                return UNKNOWN;
            }
        }
    }

    /**
     * Fields are read in the order writeToParcel writes them: type name (null for no type), then
     * source, then expandable as 1 or 0. A change on one side needs the same change on the other.
     */
    protected MediaInfo(Parcel in) {
        String mediaType = in.readString();
        this.mediaType = mediaType == null ? null : MediaType.valueOf(mediaType);
        this.source = in.readString();
        this.expandable = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // mediaType is written by name so that the reading constructor can restore it with
        // valueOf.
        dest.writeString(this.mediaType == null ? null : this.mediaType.name());
        dest.writeString(this.source);
        dest.writeInt(this.expandable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            return new MediaInfo(source);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };
}
