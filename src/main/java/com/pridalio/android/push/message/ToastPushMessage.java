package com.pridalio.android.push.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.util.ToStringUtils;
import com.pridalio.android.util.TextUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 각각의 Push 플랫폼에서 수신한 메시지를 공용으로 사용할 수 있도록 하는 객체이다.<br/>
 * 실제 수신된 메시지의 내용은 {@link ToastPushMessage#getExtras()} 메소드를 통해 확인할 수 있다.
 */
public class ToastPushMessage implements Parcelable {

    /**
     * Toast Push 알림 메시지 ID를 위한 키 값
     */
    public static final String EXTRA_MESSAGE_ID_KEY = "messageId";

    /**
     * 알림 메시지 바디를 위한 키 값
     */
    public static final String EXTRA_BODY_KEY = "body";

    /**
     * 알림 메시지 타이틀을 위한 키 값
     */
    public static final String EXTRA_TITLE_KEY = "title";

    /**
     * 알림 메시지에서 사용할 뱃지 숫자를 위한 키 값
     */
    private static final String KEY_BADGE = "badge";

    /**
     * 알림 메시지에서 사용할 사운드 리소스 이름을 위한 키 값
     */
    private static final String KEY_SOUND = "sound";

    /**
     * 알림 메시지 수신 시 실행할 화면 URI을 위한 키 값
     */
    private static final String KEY_CLICK_ACTION = "clickAction";

    /**
     * 메시지 스타일을 위한 키 값
     */
    private static final String KEY_STYLE = "style";

    /**
     * 이미지, 버튼, 확장 등을 사용하는 리치 푸시 메시지를 위한 키 값
     */
    private static final String KEY_RICH_MESSAGE = "richMessage";

    /**
     * 메시지 수신 로그 전송 기능 활성화를 위한 키 값
     */
    private static final String KEY_MESSAGE_DELIVERY_RECEIPT = "messageDeliveryReceipt";

    /**
     * 메시지 수신 로그 전송 기능에서 사용하는 데이터 Value를 위한 키 값
     */
    private static final String KEY_MESSAGE_DELIVERY_RECEIPT_DATA = "messageDeliveryReceiptData";

    /**
     * 알림 메시지 ID
     */
    @NonNull
    private String messageId;

    /**
     * 사용된 푸시 플랫폼 이름
     */
    @NonNull
    private final String pushType;

    /**
     * 알림 메시지 타이틀
     */
    @Nullable
    private CharSequence title;

    /**
     * 알림 메시지 바디
     */
    @Nullable
    private CharSequence body;

    /**
     * 알림 메시지에서 사용할 뱃지 숫자
     */
    private int badgeNumber;

    /**
     * 알림 메시지에서 사용할 사운드 리소스 이름
     */
    @Nullable
    private String sound;

    /**
     * 알림 메시지 수신 시 실행할 화면 URI
     */
    @Nullable
    private String clickAction;

    /**
     * 메시지 수신 로그 전송 기능을 활성화 여부
     */
    private boolean analyticsEnabled;

    /**
     * 메시지 수신 로그 전송 기능에서 사용하는 데이터 Value
     */
    @Nullable
    private String receiptData;

    /**
     * 스타일 정보
     */
    @Nullable
    private StyleInfo style;

    /**
     * 이미지, 버튼, 확장 등을 사용하는 리치 푸시 메시지
     */
    @Nullable
    private RichMessage richMessage;

    /**
     * 키-값 쌍을 가지는 알림 메시지의 extra 영역
     */
    @NonNull
    private final Map<String, String> extras;

    /**
     * 수신된 메시지를 변환한다.
     *
     * @param context  Context
     * @param pushType 사용된 Push 플랫폼 이름
     * @param title    알림 메시지 타이틀
     * @param body     알림 메시지 바디
     * @param extras   키-값 쌍을 가지는 알림 메시지의 extra 영역
     */
    public ToastPushMessage(@NonNull Context context, @NonNull String pushType, @Nullable CharSequence title,
                            @Nullable CharSequence body,
                            @NonNull Map<String, String> extras) {
        // extras is kept as given rather than copied. getExtras returns the caller's map, and
        // later changes to that map show through.
        this.pushType = pushType;
        this.extras = extras;

        String messageId = this.extras.get(EXTRA_MESSAGE_ID_KEY);

        // A missing or empty message ID becomes "" to keep the field non-null, and the received
        // data is reported as an empty message.
        if (TextUtil.isEmpty(messageId)) {
            messageId = "";
            logEmptyMessage(context, extras);
        }

        this.messageId = messageId;

        // 사운드 등록
        if (this.extras.containsKey(KEY_SOUND)) {
            this.sound = this.extras.get(KEY_SOUND);
        }

        // 숫자 배지
        if (this.extras.containsKey(KEY_BADGE)) {
            // The badge stays 0 when the key is absent or its value is not a decimal integer. A
            // decimal value is read as such, for example "3" gives 3.
            String badgeNumberString = this.extras.get(KEY_BADGE);
            if (badgeNumberString != null) {
                try {
                    this.badgeNumber = Integer.parseInt(badgeNumberString);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        // 클릭 액션 등록
        if (this.extras.containsKey(KEY_CLICK_ACTION)) {
            this.clickAction = this.extras.get(KEY_CLICK_ACTION);
        }

        // 메시지 수신 로그 전송 기능을 활성화 여부 등록
        if (this.extras.containsKey(KEY_MESSAGE_DELIVERY_RECEIPT)) {
            // parseBoolean gives true only for "true" in any case. Any other value, such as "1",
            // leaves receipts off.
            this.analyticsEnabled = Boolean.parseBoolean(this.extras.get(KEY_MESSAGE_DELIVERY_RECEIPT));
        }

        // 메시지 수신 로그 전송 기능에서 사용하는 데이터 등록
        if (this.extras.containsKey(KEY_MESSAGE_DELIVERY_RECEIPT_DATA)) {
            this.receiptData = this.extras.get(KEY_MESSAGE_DELIVERY_RECEIPT_DATA);
        }

        // 메시지 스타일 처리
        if (this.extras.containsKey(KEY_STYLE)) {
            // Malformed style JSON is ignored and style stays null, so the text is treated as
            // plain.
            try {
                String styleStr = this.extras.get(KEY_STYLE);
                if (!TextUtils.isEmpty(styleStr)) {
                    this.style = StyleInfo.from(new JSONObject(styleStr));
                }
            } catch (JSONException ignored) {
            }
        }

        // 리치 메시지 처리
        if (this.extras.containsKey(KEY_RICH_MESSAGE)) {
            // Malformed rich message JSON is ignored too, and richMessage stays null.
            try {
                String richMessageStr = this.extras.get(KEY_RICH_MESSAGE);
                if (!TextUtils.isEmpty(richMessageStr)) {
                    this.richMessage = RichMessage.from(new JSONObject(richMessageStr));
                }
            } catch (JSONException ignored) {
            }
        }

        // Style is parsed before title and body because its useHtml flag decides how they are
        // converted. Without a style, text is never treated as HTML.
        boolean useHtml = style != null && style.isUseHtml();

        // 타이틀 처리
        if (title != null) {
            // Non-HTML text is turned into a plain String, which drops any spans the caller passed
            // in.
            this.title = useHtml
                    ? HtmlCompat.fromHtmlString(title.toString()) : title.toString();
        }

        // 바디 처리
        if (body != null) {
            this.body = useHtml
                    ? HtmlCompat.fromHtmlString(body.toString()) : body.toString();
        }

        // A message with no title, no body and no rich message is reported, but the message is
        // still built.
        if (this.title == null && this.body == null && this.richMessage == null) {
            logEmptyMessage(context, extras);
        }
    }

    /**
     * 알림 메시지 ID를 반환한다.
     *
     * @return 알림 메시지 ID
     */
    @NonNull
    public String getMessageId() {
        return messageId;
    }

    /**
     * 사용된 Push 플랫폼 이름을 반환한다.
     *
     * @return Push 플랫폼 이름
     */
    @NonNull
    public String getPushType() {
        return pushType;
    }

    /**
     * 알림 메시지의 타이틀를 반환한다.
     *
     * @return 타이틀 문자열
     */
    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    /**
     * 알림 메시지의 타이틀를 설정한다.
     *
     * @param title 타이틀
     */
    public void setTitle(@Nullable CharSequence title) {
        this.title = title;
    }

    /**
     * 알림 메시지의 바디를 반환한다.
     *
     * @return 바디 문자열
     */
    @Nullable
    public CharSequence getBody() {
        return body;
    }

    /**
     * 알림 메시지의 바디를 설정한다.
     *
     * @param body 바디
     */
    public void setBody(@Nullable CharSequence body) {
        this.body = body;
    }

    /**
     * Badge 숫자를 반환한다.
     *
     * @return badge 숫자
     */
    public int getBadgeNumber() {
        return badgeNumber;
    }

    /**
     * Badge 숫자를 설정한다.
     *
     * @param badgeNumber Badge 숫자
     */
    public void setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
    }

    /**
     * Sound 이름을 반환한다.
     *
     * @return sound 이름
     */
    @Nullable
    public String getSound() {
        return sound;
    }

    /**
     * Sound 이름을 설정한다.
     *
     * @param sound sound 이름
     */
    public void setSound(@Nullable String sound) {
        this.sound = sound;
    }

    /**
     * 클릭 시 Action URI를 반환한다.
     *
     * @return Action URI
     */
    @Nullable
    public String getClickAction() {
        return clickAction;
    }

    /**
     * 클릭 시 Action URI를 설정한다.
     *
     * @param clickAction Action URI
     */
    public void setClickAction(@Nullable String clickAction) {
        this.clickAction = clickAction;
    }

    /**
     * Analytics 기능 활성화 여부를 반환한다.
     *
     * @return Analytics 기능 활성화 여부
     */
    public boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    /**
     * Analytics 기능에 사용할 수신 정보 데이터를 반환한다.
     *
     * @return Analytics 기능에 사용할 데이터
     */
    @Nullable
    public String getReceiptData() {
        return receiptData;
    }

    /**
     * 스타일 정보를 반환한다.
     *
     * @return 스타일 정보
     */
    @Nullable
    public StyleInfo getStyle() {
        return style;
    }

    /**
     * 리치메시지 정보를 반환한다.
     *
     * @return 리치메시지 정보
     */
    @Nullable
    public RichMessage getRichMessage() {
        return richMessage;
    }

    /**
     * 원본 extra 데이터를 반환한다.
     *
     * @return 원본 내부 데이터
     */
    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * 빈 메시지 수신 로그를 서버에 전송한다.
     *
     * @param context Android Context
     * @param extras Toast 푸시 데이터
     */
    private void logEmptyMessage(@NonNull Context context, @NonNull Map<String, String> extras) {
        JSONObject json = new JSONObject();

        // Each extra is added as a string. An entry that fails to add is skipped rather than
        // aborting the report.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            try {
                json.put(entry.getKey(), ToStringUtils.nestedToString(entry.getValue()));
            } catch (JSONException ignored) {
            }
        }

        Map<String, Object> params = new HashMap<>();
        // The whole payload goes under the "receivedData" parameter.
        params.put("receivedData", ToStringUtils.toString(json));

        PushAuditLogger.logError(context, "NOTIFICATION",
                "Receive empty title, empty body, and empty rich message", params);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();

        try {
            // Pretty-printed with a 2-space indent. JSONObject.put drops the key for a null value,
            // so absent fields such as sound are left out. If building fails, Object.toString is
            // returned instead.
            return json
                    .put(EXTRA_MESSAGE_ID_KEY, messageId)
                    .put("pushType", pushType)
                    .put(EXTRA_TITLE_KEY, title)
                    .put(EXTRA_BODY_KEY, body)
                    .put("badgeNumber", badgeNumber)
                    .put(KEY_SOUND, sound)
                    .put(KEY_CLICK_ACTION, clickAction)
                    .put("isAnalyticsEnabled", analyticsEnabled)
                    .put("receiptData", receiptData)
                    .put(KEY_RICH_MESSAGE, richMessage)
                    .put("extras", extras)
                    .toString(2);
        } catch (JSONException e) {
            return super.toString();
        }
    }

    protected ToastPushMessage(Parcel in) {
        // A null ID and a null push type read back as "" and "FCM", so both non-null fields hold.
        String messageId = in.readString();
        this.messageId = messageId == null ? "" : messageId;
        String pushType = in.readString();
        this.pushType = pushType == null ? "FCM" : pushType;
        // Fields are read in exactly the order writeToParcel writes them. A change to one must be
        // mirrored in the other.
        this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.body = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        this.badgeNumber = in.readInt();
        this.sound = in.readString();
        this.clickAction = in.readString();
        this.analyticsEnabled = in.readInt() == 1;
        this.receiptData = in.readString();
        this.style = in.readParcelable(StyleInfo.class.getClassLoader());
        this.richMessage = in.readParcelable(RichMessage.class.getClassLoader());

        // Extras come back as a new HashMap, not as the map that was given to the original
        // constructor.
        HashMap<String, String> extras = new HashMap<>();
        in.readMap(extras, getClass().getClassLoader());
        this.extras = extras;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.messageId);
        dest.writeString(this.pushType);
        // Title and body go through TextUtils so that parcelable spans, such as those from HTML
        // conversion, survive the parcel.
        TextUtils.writeToParcel(this.title, dest, flags);
        TextUtils.writeToParcel(this.body, dest, flags);
        dest.writeInt(this.badgeNumber);
        dest.writeString(this.sound);
        dest.writeString(this.clickAction);
        dest.writeInt(this.analyticsEnabled ? 1 : 0);
        dest.writeString(this.receiptData);
        dest.writeParcelable(this.style, flags);
        dest.writeParcelable(this.richMessage, flags);
        dest.writeMap(this.extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ToastPushMessage> CREATOR = new Creator<ToastPushMessage>() {
        public ToastPushMessage createFromParcel(Parcel source) {
            return new ToastPushMessage(source);
        }

        public ToastPushMessage[] newArray(int size) {
            return new ToastPushMessage[size];
        }
    };
}
