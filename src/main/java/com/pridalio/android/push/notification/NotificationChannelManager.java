/*
 * Creates and tracks the app's notification channels and posts notifications through the platform
 * NotificationManager, keeping channel ids and default options in a private SharedPreferences
 * file. getInstance creates one instance lazily on the application context. Posting runs
 * notify(message) to notify(channelId, message) to notify(channelId, message, contentIntent),
 * which swaps the marker id "toast-default-channel" for a generated "TOAST-" channel id, has a
 * NotificationPoster build the notification, and posts it from the build callback through
 * postNotification. On API 26+ channels are registered or deleted as ids change; below that only
 * preference entries are written.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class uses the following class to create the notification channel.
 * - {@link NotificationManager} {@link NotificationChannel}
 * - {@link NotificationPoster} use this to post notification.
 */
public class NotificationChannelManager {

    private static final String TAG = "ttjc";

    /**
     * Private preferences file holding the keys below: the user channel id and name, the current
     * generated toast channel id, and the default options stored as JSON text.
     */
    private static final String PREFERENCES_NAME = "com.pridalio.Notification.Preferences";
    private static final String userChannelIdKey = "user-channel-id";
    private static final String userChannelNameKey = "user-channel-name";
    private static final String toastChannelIdKey = "toast-channel-id";
    private static final String defaultOptionsKey = "default-options";

    /**
     * Created by the first getInstance call; later calls return it and ignore their context
     * argument.
     */
    private static NotificationChannelManager instance;

    private static final String notSupportedMessage =
            NotificationManager.class.getSimpleName() + " is not a supported system service";


    public static NotificationChannelManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationChannelManager(context);
        }
        return instance;
    }

    @NonNull
    private Context context;

    @NonNull
    private SharedPreferences preferences;

    @Nullable
    private NotificationManager notificationManager;

    @NonNull
    private ToastNotificationOptions options;


    /**
     * Only the application context is kept, so the instance does not hold on to the caller's
     * activity or service context.
     */
    private NotificationChannelManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // getSystemService may return null; notificationManager then stays null, and the posting
        // and channel methods log an error and return early.
        Object systemService = this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService != null) {
            this.notificationManager = (NotificationManager) systemService;
        }

        // When no options were saved, or the saved JSON fails to parse, newDefaultOptions is used
        // instead, so options is never null after construction.
        String optionsJson = preferences.getString(defaultOptionsKey, null);

        ToastNotificationOptions options = null;
        if (optionsJson != null) {
            try {
                options = new ToastNotificationOptions(new JSONObject(optionsJson));
            } catch (JSONException e) {
                PushLog.e(TAG, "Failed to get default notification options", e);
            }
        }

        this.options = (options != null) ? options : ToastNotificationOptions.newDefaultOptions(context);
    }

    @NonNull
    ToastNotificationOptions getDefaultOptions() {
        return options;
    }

    /**
     * Passing null only removes the saved options from preferences; the in-memory options stay as
     * they were until the next process start.
     */
    void setDefaultOptions(@Nullable ToastNotificationOptions options) {
        SharedPreferences.Editor editor = preferences.edit();
        if (options != null) {
            // Options equal to the current ones are ignored, so no new toast channel is created
            // for an unchanged setting.
            if (!this.getDefaultOptions().equals(options)) {
                try {
                    // The in-memory options change before the JSON conversion, so if toJSONObject
                    // throws, memory holds the new options while preferences keep the old ones.
                    this.options = options;
                    editor.putString(defaultOptionsKey, options.toJSONObject().toString());

                    // The new options reach a channel only while no user channel is set:
                    // createToastChannel deletes the old toast channel and registers one under a
                    // new random id carrying the new sound, light and vibration settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String userChannelId = getUserChannelId();
                        if (userChannelId.equals("toast-default-channel")) {
                            createToastChannel(options);
                        } else {
                            PushLog.e(TAG, "Default options does not applied because user channel is set. " +
                                    "use \"setNotificationChannel\" instead.");
                        }
                    }
                }
                catch (JSONException e) {
                    PushLog.e(TAG, "Failed to set default notification options", e);
                }
            }
        } else {
            editor.remove(defaultOptionsKey);
        }
        editor.apply();
    }

    @NonNull
    public synchronized String getUserChannelId() {
        // Falls back to the marker "toast-default-channel" when no user channel was set; notify
        // maps that marker to the generated toast channel.
        return preferences.getString(userChannelIdKey, "toast-default-channel");
    }

    void setUserChannel(
            @NonNull String channelId,
            @NonNull String channelName,
            @NonNull ToastNotificationOptions options
    ) {

        // Setting the id already stored is a no-op, so the channel is not created again and a
        // changed name is not saved.
        if (channelId.equals(preferences.getString(userChannelIdKey, null))) {
            return;
        }

        // Below API 26 there are no channels, so only the id and name are stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(channelId, channelName, options);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(userChannelIdKey, channelId);
        editor.putString(userChannelNameKey, channelName);
        editor.apply();

    }

    /**
     * Same rule as the other overload, but for a channel the caller has already configured; its
     * name is stored as text.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void setUserChannel(@NonNull NotificationChannel channel) {
        if (channel.getId().equals(preferences.getString(userChannelIdKey, null))) {
            return;
        }

        createChannel(channel);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(userChannelIdKey, channel.getId());
        editor.putString(userChannelNameKey, channel.getName().toString());
        editor.apply();

    }

    /**
     * Reuses the saved toast channel id and creates one when none exists. On API 26+ it also
     * checks that the platform still has the channel and creates a replacement when it does not. A
     * saved id always starts with "TOAST-", so findChannel never maps it back here.
     */
    @NonNull
    private String getToastChannelId() {
        String resultId;

        String savedId = preferences.getString(toastChannelIdKey, null);
        if (savedId != null) {
            resultId = savedId;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = this.findChannel(savedId);
                if (channel == null) {
                    PushLog.e(TAG, "toast notification channel is registered, but cannot find channel for toast channel id");
                    resultId = createToastChannel(options);
                }
            }
        } else {
            resultId = this.createToastChannel(options);
        }

        return resultId;
    }

    @NonNull
    private String createToastChannel(@NonNull ToastNotificationOptions options) {
        // A random UUID gives every toast channel a new id, for example "TOAST-" followed by a
        // UUID, so the replacement never reuses the id of the channel deleted below.
        String channelId = "TOAST-" + UUID.randomUUID().toString();
        String channelName = NotificationUtils.getApplicationName(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The previous toast channel is deleted first, so at most one generated toast channel
            // stays registered.
            String currentToastId = preferences.getString(toastChannelIdKey, null);
            if (currentToastId != null) {
                deleteChannel(currentToastId);
            }

            createChannel(channelId, channelName, options);
        }

        // The new id is saved even below API 26, where no channel is created.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(toastChannelIdKey, channelId);
        editor.apply();

        return channelId;
    }

    /**
     * Wraps the message and the original content intent in a PendingIntent that starts
     * ToastNotificationService with both as extras. Each call gets a new request code from
     * NotificationUtils.createNewId; otherwise PendingIntents with equal intents would be shared,
     * and FLAG_UPDATE_CURRENT would overwrite an earlier notification's extras.
     */
    @NonNull
    public PendingIntent createContentIntent(@NonNull ToastPushMessage message, @Nullable PendingIntent contentIntent) {
        Intent intent = new Intent(this.context, ToastNotificationService.class);
        intent.putExtra("com.pridalio.android.push.notification.message", message);
        intent.putExtra("com.pridalio.android.push.notification.contentIntent", contentIntent);

        return PendingIntent.getService(
                this.context,
                NotificationUtils.createNewId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    public void notify(@NonNull ToastPushMessage message) {
        if (notificationManager == null) {
            PushLog.e(TAG, notSupportedMessage);
            return;
        }

        // The user channel, when one is set; else the marker, which maps to the toast channel.
        notify(getUserChannelId(), message);
    }

    public void notify(@NonNull String channelId, @NonNull ToastPushMessage message) {
        if (notificationManager == null) {
            PushLog.e(TAG, notSupportedMessage);
            return;
        }

        // With no content intent given, the one from NotificationUtils.getApplicationContentIntent
        // is used.
        PendingIntent contentIntent = NotificationUtils.getApplicationContentIntent(this.context);

        this.notify(channelId, message, contentIntent);
    }

    public void notify(@NonNull String channelId,
                       @NonNull ToastPushMessage message,
                       @Nullable PendingIntent contentIntent) {

        if (notificationManager == null) {
            PushLog.e(TAG, notSupportedMessage);
            return;
        }

        // Only the marker is replaced; any other id is used as given, with no check that such a
        // channel exists.
        String useChannelId = channelId;
        if ("toast-default-channel".equals(channelId)) {
            useChannelId = this.getToastChannelId();
        }

        PendingIntent pendingContentIntent = this.createContentIntent(message, contentIntent);
        // Each notification gets a new id from NotificationUtils.createNewId, so posting never
        // replaces an earlier notification that shares an id.
        NotificationPoster poster = new NotificationPoster(
                NotificationUtils.createNewId(),
                useChannelId,
                message,
                pendingContentIntent
        );

        // The poster builds the notification and passes it to this callback, which posts it with
        // the id the poster was given.
        poster.show(this.context, new NotificationPoster.BuildCallback() {
            @Override
            public void onBuilt(int notificationId, @NonNull Notification notification) {
                NotificationChannelManager.this.postNotification(notificationId, notification);
            }
        });
    }

    public void postNotification(int notificationId, @NonNull Notification notification) {
        if (this.notificationManager == null) {
            PushLog.e(TAG, notSupportedMessage);
            return;
        }

        this.notificationManager.notify(notificationId, notification);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationChannel findChannel(@NonNull String channelId) {
        if (this.notificationManager == null) {
            PushLog.e(TAG, notSupportedMessage);
            return null;
        }

        // The marker resolves to the current toast channel id, which may create that channel
        // first.
        String targetChannelId = channelId;
        if (channelId.equals("toast-default-channel")) {
            targetChannelId = this.getToastChannelId();
        }

        return this.notificationManager.getNotificationChannel(targetChannelId);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean createChannel(
            @NonNull String channelId,
            @NonNull String channelName,
            @NonNull ToastNotificationOptions options
    ) {
        // Importance comes from the options' priority. Lights, vibration and public lock-screen
        // visibility are always enabled, while light color, vibration pattern and sound are set
        // only when the options configure them.
        NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                toPlatformImportance(options.getPriority())
        );

        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (channel.canShowBadge()) {
            channel.setShowBadge(true);
        }

        int lightColor = options.getLightColor();
        // NOT_CONFIGURED means no light color was set, so the channel keeps its own default.
        if (lightColor != ToastNotificationOptions.NOT_CONFIGURED) {
            channel.setLightColor(lightColor);
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            channel.setVibrationPattern(vibratePattern);
        }

        Uri sound = options.getSound();
        if (sound != null) {
            // A custom sound is played with notification usage and speech content type.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            channel.setSound(sound, audioAttributes);
        }

        // Registration goes through the overload below, so the reserved ids are filtered there.
        return this.createChannel(channel);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean createChannel(@NonNull NotificationChannel channel) {
        if (this.notificationManager == null) {
            PushLog.e(TAG, notSupportedMessage);
            return false;
        }

        String channelId = channel.getId();

        // The system's "miscellaneous" id and the marker are never registered, yet true is still
        // returned for them.
        if (!channelId.equals("miscellaneous")
                && !channelId.equals("toast-default-channel"))
        {
            this.notificationManager.createNotificationChannel(channel);
            PushLog.d(TAG, "Successfully created notification channel : " + channelId);
        }

        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteChannel(@NonNull String channelId) {
        if (this.notificationManager == null) {
            PushLog.e(TAG, notSupportedMessage);
            return;
        }

        // The same reserved ids are never deleted.
        if (!channelId.equals("miscellaneous")
                && !channelId.equals("toast-default-channel"))
        {
            this.notificationManager.deleteNotificationChannel(channelId);
            PushLog.d(TAG, "Successfully deleted notification channel : " + channelId);
        }
    }

    // Maps a notification priority (-2..2) to a channel importance.
    @RequiresApi(api = Build.VERSION_CODES.O)
    private int toPlatformImportance(int priority) {
        switch (priority) {
            case NotificationCompat.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;
            case NotificationCompat.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;
            case NotificationCompat.PRIORITY_DEFAULT:
                return NotificationManager.IMPORTANCE_DEFAULT;
            case NotificationCompat.PRIORITY_HIGH:
                return NotificationManager.IMPORTANCE_HIGH;
            case NotificationCompat.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;
            // Values outside -2..2 fall back to high importance; for example, priority 5 yields
            // IMPORTANCE_HIGH.
            default:
                return NotificationManager.IMPORTANCE_HIGH;
        }
    }
}
