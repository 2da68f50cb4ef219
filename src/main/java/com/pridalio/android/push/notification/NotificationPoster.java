/*
 * Builds one notification from a ToastPushMessage and hands it to a callback. show starts from a
 * builder filled with the shared default options, then adds body text, a badge count and a sound;
 * for a rich message it also adds a group summary and action buttons. When the rich message names
 * a large icon or a media image, the bitmaps are fetched on a shared background executor and the
 * callback runs on that thread; otherwise the callback runs on the calling thread before show
 * returns. The only notification posted directly here is the group summary.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.concurrent.NamedExecutor;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.GroupInfo;
import com.pridalio.android.push.message.LargeIconInfo;
import com.pridalio.android.push.message.MediaInfo;
import com.pridalio.android.push.message.RichMessage;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.action.ButtonActionCreator;
import com.pridalio.android.push.notification.util.BitmapLoader;
import com.pridalio.android.push.notification.util.BitmapUtils;
import com.pridalio.android.push.notification.util.NotificationUtils;
import com.pridalio.android.util.TextUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;

class NotificationPoster {
    private static final String TAG = "ttjb";

    /**
     * One executor shared by every poster, so the blocking image loads in loadLargeIcon and
     * applyMedia never run on the caller's thread.
     */
    private static final ExecutorService executor =
            new NamedExecutor("push-notification")
                    .getExecutor();

    /**
     * Receives the finished notification together with the constructor's id. It is called on the
     * caller's thread, or on the executor thread when images must be loaded.
     */
    public interface BuildCallback {
        void onBuilt(int id, @NonNull Notification notification);
    }

    /**
     * Passed back through BuildCallback and to the button actions, so both refer to the same
     * notification.
     */
    private final int id;

    @NonNull
    private final String channelId;

    @NonNull
    private final ToastPushMessage message;

    @Nullable
    private final PendingIntent contentIntent;

    public NotificationPoster(
            int id,
            @NonNull String channelId,
            @NonNull ToastPushMessage message,
            @Nullable PendingIntent contentIntent) {
        this.id = id;
        this.channelId = channelId;
        this.message = message;
        this.contentIntent = contentIntent;
    }

    /**
     * Order matters: applyBigText sets a BigTextStyle first, so applyMedia replaces it with a
     * BigPictureStyle only when a media image actually loads; if loading fails, the big text
     * stays.
     */
    @AnyThread
    public void show(@NonNull final Context context, @NonNull final BuildCallback callback) {
        final NotificationCompat.Builder builder =
                createBuilder(context, channelId)
                        .setContentTitle(message.getTitle())
                        .setContentText(message.getBody())
                        .setContentIntent(contentIntent);

        applyBigText(message.getBody(), builder);
        applyBadge(message.getBadgeNumber(), NotificationCompat.BADGE_ICON_NONE, builder);
        applySound(context, message.getSound(), builder);

        RichMessage richMessage = message.getRichMessage();
        if (richMessage == null) {
            callback.onBuilt(id, builder.build());
            return;
        }

        // The group summary is posted at once, before this notification reaches the callback.
        GroupInfo groupInfo = richMessage.getGroup();
        applyGroup(context, channelId, groupInfo, builder);

        addButtons(context, richMessage.getButtons(), builder);

        final LargeIconInfo largeIconInfo = richMessage.getLargeIcon();
        final MediaInfo mediaInfo = richMessage.getMedia();
        // With no images to fetch, the executor is not needed and the callback runs synchronously.
        if (largeIconInfo == null && mediaInfo == null) {
            callback.onBuilt(id, builder.build());
            return;
        }

        // The large icon is loaded first because applyMedia needs to know whether one exists, and
        // derives one from the media image when it is null.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap largeIcon = loadLargeIcon(context, largeIconInfo, builder);
                applyMedia(context, mediaInfo, largeIcon, builder);
                callback.onBuilt(id, builder.build());
            }
        });
    }

    /**
     * Every notification, including group summaries, starts from the shared default options, with
     * auto-cancel, public visibility and the current time fixed.
     */
    private static NotificationCompat.Builder createBuilder(@NonNull Context context, @NonNull String channelId) {
        ToastNotificationOptions options =
                NotificationChannelManager.getInstance(context).getDefaultOptions();
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(options.getSmallIcon())
                        .setPriority(options.getPriority())
                        .setAutoCancel(true)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setWhen(System.currentTimeMillis());

        int color = options.getColor();
        // The notification is colorized only when a color was chosen, since NOT_CONFIGURED marks
        // an unset one.
        if (color != ToastNotificationOptions.NOT_CONFIGURED) {
            builder.setColorized(true);
            builder.setColor(color);
        }

        // Each of lights, vibration and sound left unset in the options falls back to the platform
        // default through this mask. For example, custom lights with no vibrate pattern and no
        // sound give DEFAULT_VIBRATE | DEFAULT_SOUND.
        int notificationDefaults = 0;

        int lightColor = options.getLightColor();
        if (lightColor != ToastNotificationOptions.NOT_CONFIGURED) {
            builder.setLights(lightColor, options.getLightOnMs(), options.getLightOffMs());
        } else {
            notificationDefaults |= Notification.DEFAULT_LIGHTS;
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            builder.setVibrate(vibratePattern);
        } else {
            notificationDefaults |= Notification.DEFAULT_VIBRATE;
        }

        Uri sound = options.getSound();
        if (sound != null) {
            builder.setSound(sound);
        } else {
            notificationDefaults |= Notification.DEFAULT_SOUND;
        }

        builder.setDefaults(notificationDefaults);
        return builder;
    }

    private static void applyGroup(
            @NonNull Context context,
            @NonNull String channelId,
            @Nullable GroupInfo groupInfo,
            @NonNull NotificationCompat.Builder builder) {
        // A missing group or an empty key leaves the notification ungrouped and posts no summary.
        if (groupInfo == null || TextUtil.isEmpty(groupInfo.getKey())) {
            return;
        }

        // Android 7.0(API 레벨 24) 미만에서는 그룹을 적용하지 않음
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        String key= groupInfo.getKey();
        String description = groupInfo.getDescription();
        // Masking with 0xFFFFFFF keeps the low 28 bits, so the summary id is never negative and a
        // key always maps to the same id, letting a new summary replace the old one. A hash of -1
        // gives 268435455.
        int groupId = key.hashCode() & 0xFFFFFFF;
        String applicationName = NotificationUtils.getApplicationName(context);
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                .setBigContentTitle(applicationName)
                .setSummaryText(description);
        // The summary uses the same channel, with the app name as its title and the group
        // description as its text, and is marked as the summary for the key.
        NotificationCompat.Builder groupBuilder = createBuilder(context, channelId)
                .setContentTitle(applicationName)
                .setContentText(groupInfo.getDescription())
                .setStyle(style)
                .setGroupSummary(true)
                .setGroup(key);
        NotificationManagerCompat.from(context).notify(groupId, groupBuilder.build());

        builder.setGroup(key);
    }

    private void addButtons(
            @NonNull Context context,
            @Nullable List<ButtonInfo> info,
            @NonNull NotificationCompat.Builder builder) {
        if (info == null || info.size() == 0) {
            return;
        }

        // This method is not static because the actions are built from this poster's id, channel
        // and message. Actions are added in the order the creator returns them.
        List<NotificationCompat.Action>
                actions = new ButtonActionCreator(info).createActions(context, id, channelId, message);
        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
    }

    private static void applySound(
            @NonNull Context context,
            @Nullable String sound,
            @NonNull NotificationCompat.Builder builder) {
        if (TextUtil.isEmpty(sound)) {
            return;
        }

        // The sound name is looked up as a raw resource of the app. A result of 0 or less leaves
        // the sound from createBuilder unchanged; otherwise it becomes an android.resource URI
        // built from the package name and the resource id.
        int resId = NotificationUtils.getResourceId(context, sound, "raw");
        if (resId > 0) {
            Uri uri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(resId))
                    .build();
            builder.setSound(uri, AudioManager.STREAM_NOTIFICATION);
        }
    }

    @WorkerThread
    @Nullable
    private Bitmap loadLargeIcon(
            @NonNull Context context,
            @Nullable LargeIconInfo info,
            @NonNull NotificationCompat.Builder builder) {
        if (info == null || TextUtil.isEmpty(info.getSource())) {
            return null;
        }

        BitmapLoader loader = new BitmapLoader(info.getSource());
        Bitmap icon = null;
        try {
            // get() blocks until the image arrives, which is why this method runs only on the
            // executor.
            Bitmap image = loader.load(context)
                    .get();
            icon = BitmapUtils.toLargeIcon(context, image);
        } catch (Exception e) {
            PushLog.e(TAG, "failed to load large icon image", e);
        }
        // This runs even when loading failed, leaving the large icon null. The return value tells
        // applyMedia whether it must supply an icon.
        builder.setLargeIcon(icon);
        return icon;
    }

    @WorkerThread
    private void applyMedia(
            @NonNull Context context,
            @Nullable MediaInfo info,
            @Nullable Bitmap largeIcon,
            @NonNull NotificationCompat.Builder builder) {
        if (info == null || TextUtil.isEmpty(info.getSource())) {
            return;
        }

        BitmapLoader loader = new BitmapLoader(info.getSource());
        try {
            Bitmap bitmap = loader.load(context)
                    .get();
            // A null image keeps the earlier BigTextStyle and large icon.
            if (bitmap == null) {
                return;
            }
            // 큰 아이콘이 없으면 미디어 이미지로 만듦
            if (largeIcon == null) {
                largeIcon = BitmapUtils.toLargeIcon(context, bitmap);
                builder.setLargeIcon(largeIcon);
            }
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bitmap);
            // An expandable media notification hides the large icon in the expanded view;
            // otherwise the expanded view shows it beside the picture.
            if (info.isExpandable()) {
                style.bigLargeIcon((Bitmap) null);
            } else {
                style.bigLargeIcon(largeIcon);
            }
            builder.setStyle(style);
        } catch (Exception e) {
            PushLog.e(TAG, "failed to load media image", e);
        }
    }

    private void applyBigText(
            @Nullable CharSequence text, @NonNull NotificationCompat.Builder builder) {
        if (text == null) {
            return;
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(text);
        builder.setStyle(style);
    }

    private void applyBadge(
            int number,
            @NotificationCompat.BadgeIconType int badgeIconType,
            @NonNull NotificationCompat.Builder builder) {
        builder.setNumber(number);
        builder.setBadgeIconType(badgeIconType);
    }
}
