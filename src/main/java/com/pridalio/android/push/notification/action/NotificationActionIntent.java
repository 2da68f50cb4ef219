/*
 * Carries the data for one notification action as an Intent aimed at NotificationActionReceiver,
 * and rebuilds that data when the intent arrives. On the sending side ActionIntentBuilder collects
 * the action type, notification id, channel, message and optional parameters, and build() passes
 * them to the private constructor. On the receiving side fromIntent checks the extras and uses the
 * public constructor, which copies the incoming intent. Both constructors end in writeExtras, so
 * the extras and a new unique data URI are always written from the fields.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * Intent for Notification.Action
 */
class NotificationActionIntent extends Intent {
    private static final String TAG = "NotificationActionIntent";

    /**
     * Extra keys; fromIntent returns null unless all four are present.
     */
    protected static final String actionTypeExtra = "toast.push.action.type";
    protected static final String notificationIdExtra = "toast.push.action.notification.id";
    protected static final String notificationChannelExtra = "toast.push.action.notification.channel";
    protected static final String messageExtra = "toast.push.action.message";

    private final PushAction.ActionType actionType;
    private final int notificationId;
    @NonNull
    private final String notificationChannel;
    @NonNull
    private final ToastPushMessage message;

    /**
     * Optional string values keyed by IntentParameter, written as extras under the enum constant
     * names.
     */
    @NonNull
    private final EnumMap<IntentParameter, String> parameters;

    /**
     * NotificationActionIntent 를 생성합니다.
     * Intent에 필요한 Extra 들을 설정한 후 Queue parameter 를 추가합니다.
     *
     * @param builder Intent 설정 값을 가진 builder
     */
    private NotificationActionIntent(ActionIntentBuilder builder) {
        super(builder.context, NotificationActionReceiver.class);

        // Builder values are copied without checks; a null actionType fails in writeExtras when
        // toString is called on it.
        actionType = builder.actionType;
        notificationId = builder.notificationId;
        notificationChannel = builder.notificationChannel;
        message = builder.message;
        parameters = builder.parameters;

        writeExtras();
    }

    /**
     * NotificationActionIntent 를 생성합니다.
     * Intent 에 필요한 Extra 들을 설정한 후 Queue parameter 를 추가합니다.
     *
     * @param source 상속받은 Intent
     * @param actionType ActionType
     * @param notificationId notification id
     * @param notificationChannel notification channel
     * @param message {@link ToastPushMessage}
     * @param parameters action intent parameters
     */
    public NotificationActionIntent(
            @NonNull Intent source,
            PushAction.ActionType actionType,
            int notificationId,
            @NonNull String notificationChannel,
            @NonNull ToastPushMessage message,
            @NonNull EnumMap<IntentParameter, String> parameters
    ) {
        // The copy constructor keeps the incoming intent's component, action and extras;
        // writeExtras then rewrites the extras from the parsed fields and replaces the data URI.
        super(source);
        this.actionType = actionType;
        this.notificationId = notificationId;
        this.notificationChannel = notificationChannel;
        this.message = message;
        this.parameters = parameters;

        writeExtras();
    }

    /**
     * Intent 에 Extra 들을 설정합니다.
     */
    private void writeExtras() {
        putExtra(actionTypeExtra, actionType.toString());
        putExtra(notificationIdExtra, notificationId);
        putExtra(notificationChannelExtra, notificationChannel);
        putExtra(messageExtra, message);

        // Extra keys are enum names such as "REPLY_INPUT_ID", the same names fromIntent looks up.
        for (Map.Entry<IntentParameter, String> entry : parameters.entrySet()) {
            putExtra(entry.getKey().toString(), entry.getValue());
        }

        final Uri.Builder builder = new Uri.Builder()
                .scheme("notification")
                .authority("action")
                .appendQueryParameter("uuid", UUID.randomUUID().toString());

        setData(builder.build());
    }

    /**
     * Intent 를 파싱하여 {@link NotificationActionIntent} 를 생성합니다.
     * PushAction 에 필요한 parameter 들이 없다면 null 을 return 합니다.
     *
     * @param intent 실행된 {@link Intent}
     * @return {@link NotificationActionIntent}
     */
    @Nullable
    public static NotificationActionIntent fromIntent(@NonNull Intent intent) {
        // A missing required extra means the intent did not come from this class, so null is
        // returned.
        if (!intent.hasExtra(actionTypeExtra)
                || !intent.hasExtra(notificationIdExtra)
                || !intent.hasExtra(notificationChannelExtra)
                || !intent.hasExtra(messageExtra)) {
            return null;
        }

        PushAction.ActionType actionType = PushAction.ActionType.from(intent.getStringExtra(actionTypeExtra));
        // A missing id reads as -1 and, like any negative id, is rejected.
        int notificationId = intent.getIntExtra(notificationIdExtra, -1);
        if (notificationId < 0) {
            PushLog.e(TAG, "notification id MUST be positive");
            return null;
        }

        String notificationChannel = intent.getStringExtra(notificationChannelExtra);
        // A null or empty channel name is rejected.
        if (TextUtils.isEmpty(notificationChannel)) {
            return null;
        }

        Parcelable parcelable = intent.getParcelableExtra(messageExtra);
        // The instanceof check also rejects a null message.
        if (!(parcelable instanceof ToastPushMessage)) {
            return null;
        }

        ToastPushMessage message = (ToastPushMessage) parcelable;

        EnumMap<IntentParameter, String> parameters = new EnumMap<>(IntentParameter.class);
        // Only parameters present as extras are copied; getParameter returns null for the others.
        for (IntentParameter parameter : IntentParameter.values()) {
            if (intent.hasExtra(parameter.toString())) {
                parameters.put(parameter, intent.getStringExtra(parameter.toString()));
            }
        }

        return new NotificationActionIntent(intent, actionType, notificationId, notificationChannel, message, parameters);
    }

    @NonNull
    public PushAction.ActionType getActionType() {
        return actionType;
    }

    public int getNotificationId() {
        return notificationId;
    }

    @NonNull
    public String getNotificationChannel() {
        return notificationChannel;
    }

    @NonNull
    public ToastPushMessage getMessage() {
        return message;
    }

    @NonNull
    public EnumMap<IntentParameter, String> getParameters() {
        return parameters;
    }

    @Nullable
    public String getParameter(IntentParameter key) {
        return parameters.get(key);
    }

    /**
     * {@link NotificationActionIntent} 의 파라미터 key 를 제공하는 enum
     */
    protected enum IntentParameter {
        /**
         * The constant names double as extra keys, so renaming one breaks reading intents written
         * under the old name.
         */
        REPLY_INPUT_ID,
        OPEN_URL_LINK,
    }

    /**
     * Intent 설정을 위한 클래스
     */
    protected static class ActionIntentBuilder {
        private PushAction.ActionType actionType;
        private int notificationId;
        private String notificationChannel;
        private ToastPushMessage message;
        private Context context;
        private EnumMap<IntentParameter, String> parameters;

        /**
         * Parameters start empty; fields left unset stay null or 0.
         */
        ActionIntentBuilder(@NonNull Context context) {
            this.context = context;
            parameters = new EnumMap<>(IntentParameter.class);
        }

        public ActionIntentBuilder setActionType(PushAction.ActionType type) {
            actionType = type;
            return this;
        }

        public ActionIntentBuilder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public ActionIntentBuilder setNotificationChannel(String channel) {
            notificationChannel = channel;
            return this;
        }

        public ActionIntentBuilder setMessage(ToastPushMessage msg) {
            this.message = msg;
            return this;
        }

        /**
         * Setting the same key twice keeps only the last value.
         */
        public ActionIntentBuilder setParameter(IntentParameter key, String value) {
            parameters.put(key, value);
            return this;
        }

        public NotificationActionIntent build() {
            return new NotificationActionIntent(this);
        }
    }
}
