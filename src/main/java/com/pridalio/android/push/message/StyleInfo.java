package com.pridalio.android.push.message;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * 메시지 스타일 정보. {@link ToastPushMessage}에 포함된다.
 */
public class StyleInfo implements Parcelable {

    /**
     * useHtml 필드 키 값
     */
    private static final String KEY_USE_HTML_STYLE = "useHtmlStyle";

    /**
     * 메시지 타이틀과 바디를 파싱 시 HTML 태그 적용 여부
     */
    private boolean useHtml;

    /**
     * 생성자
     *
     * @param useHtml 메시지 타이틀과 바디를 파싱 시 HTML 태그 적용 여부
     */
    private StyleInfo(boolean useHtml) {
        this.useHtml = useHtml;
    }

    /**
     *  메시지 타이틀과 바디를 파싱 시 HTML 태그 적용 여부를 반환한다.
     *
     * @return 메시지 타이틀과 바디를 파싱 시 HTML 태그 적용 여부
     */
    public boolean isUseHtml() {
        return useHtml;
    }

    /**
     * 메시지 타이틀과 바디를 파싱 시 HTML 태그 적용 여부를 설정한다.
     *
     * @param useHtml 메시지 타이틀과 바디를 파싱 시 HTML 태그 적용 여부
     */
    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    /**
     * JSON 데이터에서 객체를 생성한다.
     *
     * @param jsonObject 스타일 정보 JSONObject
     * @return StyleInfo
     */
    @Nullable
    public static StyleInfo from(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // A missing useHtmlStyle gives false, so title and body are not treated as HTML.
        return new StyleInfo(jsonObject.optBoolean(KEY_USE_HTML_STYLE));
    }

    @Override
    @NonNull
    public String toString() {
        return "StyleInfo{"
                + "useHtml='" + useHtml + '\''
                + '}';
    }

    protected StyleInfo(Parcel in) {
        // The flag travels as an int, 1 for true and 0 for false, matching writeToParcel.
        this.useHtml = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(this.useHtml ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StyleInfo> CREATOR = new Creator<StyleInfo>() {
        @Override
        public StyleInfo createFromParcel(Parcel source) {
            return new StyleInfo(source);
        }

        @Override
        public StyleInfo[] newArray(int size) {
            return new StyleInfo[size];
        }
    };
}
