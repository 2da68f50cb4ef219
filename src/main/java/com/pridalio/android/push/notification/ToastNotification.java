package com.pridalio.android.push.notification;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pridalio.android.push.listener.OnActionListener;
import com.pridalio.android.push.listener.OnClickListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.listener.ReplyActionListener;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Toast 알림을 관리하는 클래스입니다.
 */
public final class ToastNotification {

    /**
     * 기본 알림 채널 ID입니다.
     */
    public static final String DEFAULT_CHANNEL_ID = "toast-default-channel";

    /**
     * 기본 알림 채널 {@link #DEFAULT_CHANNEL_ID}의 알림 속성을 설정합니다.
     *
     * @param context 컨텍스트 객체입니다.
     * @param options 기본 알림 채널의 알림 속성입니다.
     */
    public static void setDefaultOptions(@NonNull Context context, @Nullable ToastNotificationOptions options) {
        // The options go to the channel manager as given, null included, and the manager decides
        // what null means.
        NotificationChannelManager.getInstance(context).setDefaultOptions(options);
    }

    /**
     * 기본 알림 채널의 id와 이름(name)을 설정합니다.
     * <p/>
     * 알림 속성은 현재 설정된 기본 옵션을 사용합니다.
     *
     * @param context 컨텍스트 객체입니다.
     * @param id      알림 채널의 id 입니다.
     * @param name    알림 채널의 이름입니다.
     */
    public static void setDefaultNotificationChannel(@NonNull Context context, @NonNull String id, @NonNull String name) {
        NotificationChannelManager manager = NotificationChannelManager.getInstance(context);
        // The current default options are read first so that the channel with the new id and name
        // keeps the same sound, lights and vibration settings.
        ToastNotificationOptions options = manager.getDefaultOptions();
        manager.setUserChannel(id, name, options);
    }

    /**
     * 기본 알림 채널의 id, 이름(name)과 알림 속성을 설정합니다.
     *
     * @param context 컨텍스트 객체입니다.
     * @param id      알림 채널의 id 입니다.
     * @param name    알림 채널의 이름입니다.
     * @param options 기본 알림 채널의 알림 속성입니다.
     */
    public static void setDefaultNotificationChannel(
            @NonNull Context context,
            @NonNull String id,
            @NonNull String name,
            @NonNull ToastNotificationOptions options) {
        // Replaces the default channel's id, name and options in one call.
        NotificationChannelManager.getInstance(context).setUserChannel(id, name, options);
    }

    /**
     * 기본 알림 채널을 설정합니다.
     * <p/>
     * <b>Android 8.0</b> {@link Build.VERSION_CODES#O} API 레벨(26) 이상을 지원합니다.
     *
     * @param channel 기본 알림 채널로 사용할 {@link android.app.NotificationChannel}.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void setDefaultNotificationChannel(@NonNull Context context, @NonNull NotificationChannel channel) {
        // This can be called only on API 26 and later, where NotificationChannel exists.
        NotificationChannelManager.getInstance(context).setUserChannel(channel);
    }

    /**
     * 기본 알림 채널의 id를 반환합니다.
     *
     * @return 기본 알림 채널의 id.
     */
    @NonNull
    public static String getDefaultNotificationChannelId(@NonNull Context context) {
        // Returns the id of the channel set through setDefaultNotificationChannel.
        return NotificationChannelManager.getInstance(context).getUserChannelId();
    }

    /**
     * 액션 클릭 이벤트를 처리할 {@link OnActionListener}를 설정합니다.
     *
     * @param listener {@link OnActionListener} 인터페이스 구현체.
     */
    public static void setOnActionListener(@Nullable OnActionListener listener) {
        // Registered under RECEIVE_ACTION, a separate type from the click listener and the
        // deprecated reply listener.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, listener);
    }

    /**
     * 알림 클릭 이벤트를 처리할 {@link OnClickListener}를 설정합니다.
     *
     * @param listener {@link OnClickListener} 인터페이스 구현체.
     */
    public static void setOnClickListener(@Nullable OnClickListener listener) {
        // Registered under CLICK_NOTIFICATION, so it is kept apart from the action listeners.
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, listener);
    }

    /**
     * 알림을 직접 표시합니다.
     *
     * @param context 컨텍스트 객체입니다.
     * @param message 알림을 표시할 메시지.
     */
    public static void notify(@NonNull Context context, @NonNull ToastPushMessage message) {
        NotificationChannelManager.getInstance(context).notify(message);
    }

    /**
     * 지정한 알림 채널을 사용해 알림을 직접 표시합니다.
     *
     * @param context   컨텍스트 객체입니다.
     * @param channelId 알림에 사용될 channel id.
     * @param message   알림을 표시할 메시지.
     */
    public static void notify(@NonNull Context context, @NonNull String channelId, @NonNull ToastPushMessage message) {
        // The caller picks the channel here instead of using the default one.
        NotificationChannelManager.getInstance(context).notify(channelId, message);
    }

    /**
     * 버튼 클릭 이벤트를 처리할 {@link ReplyActionListener}를 설정합니다.
     *
     * @param listener {@link ReplyActionListener} 인터페이스 구현체.
     * @deprecated 더 이상 사용하지 않습니다.
     */
    @Deprecated
    public static void setReplyActionListener(@Nullable ReplyActionListener listener) {
        // Uses its own listener type, separate from the RECEIVE_ACTION type used by
        // setOnActionListener.
        PushListenerManager.getInstance().setListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION, listener);
    }
}
