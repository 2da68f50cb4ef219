package com.pridalio.android.push.listener;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Toast Push 알림 메시지에서 생성되는 액션이다.
 */
public class PushAction {

    @NonNull
    private final ActionType actionType;
    private int notificationId;
    @NonNull
    private final String notificationChannel;
    @NonNull
    private final ToastPushMessage message;
    @Nullable
    private CharSequence userText;

    /**
     * Channel and message are required, and build throws IllegalArgumentException when either was
     * not set. The notification ID stays 0 and the user text stays null when they are not set.
     */
    private PushAction(@NonNull Builder builder) {
        if (builder.notificationChannel == null || builder.message == null) {
            throw new IllegalArgumentException("notificationChannel and message can not bil null.");
        }

        this.actionType = builder.actionType;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.userText = builder.userText;
    }

    /**
     * Action 타입을 반환한다.
     *
     * @return Action 타입
     */
    @NonNull
    public ActionType getActionType() {
        return actionType;
    }

    /**
     * Action 을 생성한 알림의 ID 를 반환한다.
     *
     * @return Notification ID
     */
    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Action 을 생성한 알림에 표시된 Notification 채널을 반환한다.
     *
     * @return Notification 채널
     */
    @NonNull
    public String getNotificationChannel() {
        return notificationChannel;
    }

    /**
     * Action 을 생성한 알림의 {@link ToastPushMessage}를 반환한다.
     *
     * @return 알림 메시지
     */
    @NonNull
    public ToastPushMessage getMessage() {
        return message;
    }

    /**
     * Action Type 이 {@link ActionType#REPLY}인 경우 사용자가 입력한 텍스트를 반환한다.
     *
     * @return 사용자가 입력한 텍스트
     */
    @Nullable
    public CharSequence getUserText() {
        return userText;
    }

    @Override
    public String toString() {
        return "PushAction{"
                + "actionType='" + actionType.name() + '\''
                + ", notificationId=" + notificationId
                + ", notificationChannel='" + notificationChannel + '\''
                + ", message=" + message.toString()
                + ", userText=" + userText
                + '}';
    }

    /**
     * 주어진 Action Type으로 {@link Builder}를 생성한다.
     *
     * @param actionType Action Type
     * @return 빌더
     */
    @NonNull
    public static Builder newBuilder(@NonNull ActionType actionType) {
        return new Builder(actionType);
    }

    /**
     * {@link PushAction}의 빌더
     */
    public static class Builder {
        public static final String TAG = "PushAction$Builder";

        @NonNull
        private final ActionType actionType;
        private int notificationId;
        @Nullable
        private String notificationChannel;
        @Nullable
        private ToastPushMessage message;
        @Nullable
        private CharSequence userText;

        /**
         * Action Type을 설정하는 생성자
         *
         * @param actionType Action Type
         */
        public Builder(@NonNull ActionType actionType) {
            this.actionType = actionType;
        }

        /**
         * Notification ID를 설정한다. (Notification 표시하지 않은 경우 0)
         *
         * @param notificationId Notification ID
         * @return 빌더
         */
        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        /**
         * Notification 채널을 설정한다.
         *
         * @param notificationChannel Notification 채널
         * @return 빌더
         */
        public Builder setNotificationChannel(@Nullable String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        /**
         * 알림 데이터인 {@link ToastPushMessage}를 설정한다.
         *
         * @param message 알림 데이터
         * @return 빌더
         */
        public Builder setMessage(@Nullable ToastPushMessage message) {
            this.message = message;
            return this;
        }

        /**
         * Action Type 이 {@link ActionType#REPLY}인 경우 사용자가 입력한 텍스트를 설정한다.
         *
         * @param userText 사용자가 입력한 텍스트
         * @return 빌더
         */
        public Builder setUserText(@Nullable CharSequence userText) {
            this.userText = userText;
            return this;
        }

        /**
         * {@link PushAction}을 생성한다.
         *
         * @return {@link PushAction}
         */
        public PushAction build() {
            return new PushAction(this);
        }
    }

    /**
     * Action Type
     */
    public enum ActionType {
        REPLY,
        OPEN_APP,
        OPEN_URL,
        DISMISS;

        @NonNull
        public static ActionType from(@Nullable String type) {
            // Null or empty names are rejected. Any other name must match a constant exactly, case
            // included, or valueOf throws IllegalArgumentException.
            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("ActionType can not be null or empty.");
            }

            return ActionType.valueOf(type);
        }

        @NonNull
        public static ActionType from(@NonNull ButtonInfo.ButtonType type) {
            // UNKNOWN has no matching action. Other button types are converted by name, so each
            // ButtonType name other than UNKNOWN must also be an ActionType name.
            if (type == ButtonInfo.ButtonType.UNKNOWN) {
                throw new IllegalArgumentException(type.name() + "is not support action type.");
            }

            return ActionType.from(type.name());
        }
    }

}
