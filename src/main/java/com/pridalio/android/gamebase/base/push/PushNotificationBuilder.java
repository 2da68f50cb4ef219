/*
 * Turns a push message into an Android notification drawn with a custom RemoteViews layout. A
 * caller sets the public fields and calls build. build runs setupRemoteView, which creates a fresh
 * builder in the static field and fills the layout. It then applies sound through the builder
 * before Android O, or through a notification channel from O on. After that it sets priority and
 * the content intent and may switch to a big-picture style. The sound, channel and vibration steps
 * write to that static builder, so they only work after setupRemoteView has run. reset clears the
 * styling fields between messages sent through the shared instance.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushNotificationBuilder {

    /**
     * Serves as both the builder's channel and the id createNotificationChannel looks for; because
     * an existing channel with this id is reused, changing the value makes Android create a
     * separate channel.
     */
    public static final String CHANNEL_ID = "Gamebase Notification";

    public static final String TITLE_KEY = "title";
    public static final String MESSAGE_KEY = "message";
    public static final String NOTIFICATION_ID_KEY = "notificationId";
    public static final String FOREGROUND_KEY = "foreground";

    public static final String CONTENT_KEY = "content";
    public static final String BODY_KEY = "body";

    public static final String SOUND_KEY = "sound";
    public static final String DEFAULT_SOUND = "default";

    /**
     * Shared by every instance and replaced on each setupRemoteView call. setVibrationAndLights,
     * setLegacySound and createNotificationChannel dereference it, so calling them before any
     * setupRemoteView throws NullPointerException.
     */
    public static NotificationCompat.Builder builder;

    public enum ImageSource {
        NONE, // Empty image resource
        USE_LOCAL, // Use local image resource
        DOWNLOAD_SUCCESS, // Image downloaded from URL
        USE_DEFAULT // Use launcher icon
    }

    /**
     * Created from the first Context passed to getInstance; later calls return the same object and
     * ignore their argument.
     */
    private static PushNotificationBuilder instance;
    public PendingIntent contentIntent;
    public Context context;
    public String title;
    public String message;
    public String titleColor = null;
    public String messageColor = null;
    public String imageName = null;
    public String infoText = null;
    public String rightIconName = null;
    public String bigPictureUrl = null;
    public String backgroundColor = null;
    /**
     * "default" in any letter case selects the system notification sound; any other value is
     * looked up as a raw resource name, such as "coin" for a raw resource named coin.
     */
    public String sound = DEFAULT_SOUND;
    /**
     * Only "high", compared without case, changes anything; every other value leaves default
     * priority.
     */
    public String priority = null;
    /**
     * Zero means "now" when the custom layout shows the time; it does not affect builder.setWhen,
     * which always uses the current time.
     */
    public long timestamp;
    public boolean showTime = true;
    public boolean chronometer = false;
    public String subText;
    public RemoteViews remoteViews;
    private Intent intent;

    /**
     * Tells buildNotification whether the bitmap field already holds the downloaded left icon or
     * whether it must decode imageResId to get a large icon.
     */
    private ImageSource imageState = ImageSource.USE_DEFAULT;
    private Bitmap bitmap = null;
    private int imageResId = 0;
    private int defaultIconResId;

    /**
     * Defaults are the app name as title, an empty message, and a PendingIntent that opens the
     * app's launch activity.
     */
    public PushNotificationBuilder(Context context) {
        this.context = context;
        title = PushUtils.getApplicationName(this.context);
        message = "";
        setIntent(null, new Intent(this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName())));
        defaultIconResId = this.context.getApplicationInfo().icon;
    }

    public static PushNotificationBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationBuilder(context);
        }
        return instance;
    }

    /**
     * Wraps the builder in BigPictureStyle: the expanded view shows bigPicture, shows largeIcon in
     * place of the large icon, and uses text as the summary. Building the style builds the wrapped
     * builder's notification.
     */
    public static Notification createBigPictureNotification(String title, String text, Bitmap bigPicture, Bitmap largeIcon, NotificationCompat.Builder builder) {
        return new NotificationCompat.BigPictureStyle(builder).setBigContentTitle(title).bigPicture(bigPicture).bigLargeIcon(largeIcon).setSummaryText(text).build();
    }

    /**
     * Connect and read each time out after 3000 ms. It returns null when an IOException occurs or
     * when BitmapFactory cannot decode the stream, so callers must handle null. Other runtime
     * exceptions are not caught here.
     */
    public static Bitmap downloadBitmap(@NonNull String url) {
        Logger.d("PushBuilder", "Download bitmap from URL : " + url);

        Bitmap bitmap = null;
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.connect();

            InputStream in = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.w("PushBuilder", "Failed to download url image : " + e.getMessage());
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    public static boolean isDownloadableUrl(@NonNull String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains("http://") || url.contains("https://");
    }

    /**
     * Each call starts a new NotificationCompat.Builder and RemoteViews, so nothing from a
     * previous message's builder carries over, although the fields of this object do.
     */
    public void setupRemoteView() {

        builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        // setDefaults assigns the flags rather than adding them, so a later
        // setDefaults(DEFAULT_SOUND) in a sound step replaces this value.
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        setVibrationAndLights();

        // The layout and every view id below are resolved by name at run time, so the app's
        // resources must contain these exact names.
        remoteViews = new RemoteViews(context.getPackageName(), Utility.getResourceId(context, "push_remote_view_layout", "layout"));

        // set Background Color
        if (backgroundColor != null) {
            try {
                // The field itself is rewritten, so "FF8800" becomes "#FF8800" and keeps the '#'
                // on later builds. An unparseable value leaves the layout's own background in
                // place.
                if (!backgroundColor.startsWith("#")) {
                    backgroundColor = "#" + backgroundColor;
                }
                int color = Color.parseColor(backgroundColor);
                remoteViews.setInt(Utility.getResourceId(context, "notification.icon", "id"), "setBackgroundColor", color);
                remoteViews.setInt(Utility
                        .getResourceId(context, "notification.remoteview.background", "id"), "setBackgroundColor", color);
            } catch (Exception e) {
                // Invalid color strings are ignored
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setInt(Utility.getResourceId(context, "notification.background", "id"), "setBackgroundColor", context.getResources().getColor(android.R.color.background_light));
            }
        }

        // Left-icon priority: downloaded URL image, then local drawable, then app icon. imageState
        // records which one was used for this message.
        imageState = ImageSource.USE_DEFAULT;
        // Icon id shared by the three branches below, so each left-icon source draws into the same
        // view.
        int targetResId = Utility.getResourceId(context, "notification.icon", "id");
        // use image name
        if (isDownloadableUrl(imageName)) {
            // A failed download leaves imageState at USE_DEFAULT and sets the bitmap field to
            // null, so the app icon is used.
            bitmap = PushNotificationBuilder.downloadBitmap(imageName);
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(targetResId, bitmap);
                imageState = ImageSource.DOWNLOAD_SUCCESS;
            }
        } else {
            if (imageName != null) {
                // The name is treated as a drawable; a zero id means it was not found, and the app
                // icon takes its place.
                imageResId = Utility.getResourceId(context, imageName, "drawable");
                if (Utility.isNonZero(imageResId)) {
                    remoteViews.setImageViewResource(targetResId, imageResId);
                    imageState = ImageSource.USE_LOCAL;
                }
            }
        }

        if (imageState == ImageSource.USE_DEFAULT) {
            imageResId = defaultIconResId;
            remoteViews.setImageViewResource(targetResId, imageResId);
        }

        // The right icon stays hidden and the small icon falls back to the app icon unless a local
        // drawable is found.
        ImageSource rightIconState = ImageSource.NONE;
        int rightIconResId = Utility.getResourceId(context, "notification.right_icon", "id");

        // Only local drawables are used for the right icon
        if (!isDownloadableUrl(rightIconName) && rightIconName != null) {
            int fileNum = Utility.getResourceId(context, rightIconName, "drawable");
            if (Utility.isNonZero(fileNum)) {
                remoteViews.setImageViewResource(rightIconResId, fileNum);
                remoteViews.setViewVisibility(rightIconResId, View.VISIBLE);
                // The same drawable doubles as the notification's small icon.
                builder.setSmallIcon(fileNum);
                rightIconState = ImageSource.USE_LOCAL;
            }
        }

        // Use app icon as default small icon
        if (rightIconState == ImageSource.NONE) {
            builder.setSmallIcon(defaultIconResId);
            remoteViews.setViewVisibility(rightIconResId, View.GONE);
        }
        // End of set icon

        if (title != null) {
            builder.setContentTitle(title);
            remoteViews.setTextViewText(Utility.getResourceId(context, "notification.title", "id"), title);
        }

        // Same '#' normalisation as the background; with no color set, API 21 and above force
        // black text so the title stays readable on the light background set above.
        if (titleColor != null) {
            if (!titleColor.startsWith("#")) {
                titleColor = "#" + titleColor;
            }
            try {
                remoteViews.setTextColor(Utility.getResourceId(context, "notification.title", "id"), Color.parseColor(titleColor));
            } catch (Exception e) {
                // Invalid color strings are ignored
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setTextColor(Utility.getResourceId(context, "notification.title", "id"), Color.BLACK);
            }
        }

        // Decides at the end whether the layout's third line is shown; it becomes true when there
        // is a message or info text.
        boolean visibleLine2 = false;

        // The constructor sets message to "", so an unmodified builder still counts as having a
        // message and shows that line.
        if (message != null) {
            builder.setContentText(message);
            remoteViews.setTextViewText(Utility.getResourceId(context, "notification.text", "id"), message);
            visibleLine2 = true;
            // Messages of 48 or more characters are only logged; the text is not shortened.
            if (PushUtils.getTextLength(message) >= 48) {
                Logger.d("PushBuilder",
                         "mMessage length :: " + PushUtils.getTextLength(message));
            }
        }

        // messageColor is normalised here before the subText branch reuses it for text2, so both
        // views get the same '#'-prefixed value.
        if (messageColor != null) {
            if (!messageColor.startsWith("#")) {
                messageColor = "#" + messageColor;
            }
            try {
                remoteViews.setTextColor(Utility.getResourceId(context, "notification.text", "id"), Color.parseColor(messageColor));
            } catch (Exception e) {
                // Invalid color strings are ignored
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteViews.setTextColor(Utility.getResourceId(context, "notification.text", "id"), Color.BLACK);
            }
        }

        if (infoText != null) {
            remoteViews.setTextViewText(Utility.getResourceId(context, "notification.info", "id"), infoText);
            remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.info", "id"), View.VISIBLE);
            visibleLine2 = true;
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.info", "id"), View.GONE);
        }

        // With subText, the main text view shows subText and the message moves to the second text
        // view; without it, that view is hidden.
        if (subText != null) {
            remoteViews.setTextViewText(Utility.getResourceId(context, "notification.text", "id"), subText);
            if (message != null) {
                remoteViews.setTextViewText(Utility.getResourceId(context, "notification.text2", "id"), message);
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.text2", "id"), View.VISIBLE);
                if (messageColor != null) {
                    try {
                        remoteViews.setTextColor(Utility.getResourceId(context, "notification.text2", "id"), Color.parseColor(messageColor));
                    } catch (Exception e) {
                        // Invalid color strings are ignored
                    }
                }
            } else {
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.text2", "id"), View.GONE);
            }
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.text2", "id"), View.GONE);
        }

        // Set time: the caller's timestamp, or now when none is set
        long time = timestamp != 0 ? timestamp : System.currentTimeMillis();
        // time is never zero once it falls back to the current clock, so showTime alone decides
        // visibility here.
        if (time != 0 && showTime) {
            if (chronometer) {
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.chronometer", "id"), View.VISIBLE);
                // Chronometer bases use elapsedRealtime, so the wall-clock time is shifted by
                // (elapsedRealtime - currentTimeMillis). For example, a timestamp 60000 ms in the
                // past gives a base 60000 ms before now, and the counter starts at 1:00.
                remoteViews.setLong(Utility.getResourceId(context, "notification.chronometer", "id"), "setBase", time + (SystemClock.elapsedRealtime() - System.currentTimeMillis()));
                remoteViews.setBoolean(Utility.getResourceId(context, "notification.chronometer", "id"), "setStarted", true);
            } else {
                remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.time", "id"), View.VISIBLE);
                remoteViews.setLong(Utility.getResourceId(context, "notification.time", "id"), "setTime", time);
            }
        } else {
            remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.time", "id"), View.GONE);
        }

        remoteViews.setViewVisibility(Utility.getResourceId(context, "notification.line3", "id"), visibleLine2 ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Runs only on Android O and above. It builds a high-importance channel with vibration, green
     * lights and the chosen sound, but creates it only when no channel with this id exists.
     * Settings built for later messages are therefore discarded once the channel is in place.
     */
    private void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = CHANNEL_ID;
        String channelName = PushUtils.getApplicationName(context);
        String channelDescription = "Notification channel of " + channelName;

        NotificationChannel channel = new NotificationChannel(channelId,
                                                              channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(channelDescription);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0, 100, 200, 200});
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();

        if ("default".equalsIgnoreCase(sound)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
            channel.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"), audioAttributes);
        } else {
            int fileNum = Utility.getResourceId(context, sound, "raw");
            if (fileNum == 0) {
                Logger.d("PushBuilder", "no Sound File : " + sound + ", fileNum : " + fileNum);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                channel.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"), audioAttributes);
            } else {
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + fileNum), audioAttributes);
            }
        }

        boolean isExists = false;

        for (NotificationChannel channel0 : notificationManager.getNotificationChannels()) {
            if (channel0.getId().equals(channelId)) {
                isExists = true;
                break;
            }
        }
        if (!isExists) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Sets contentView after building, so the custom layout replaces the default view on both the
     * plain and the big-picture path.
     */
    public Notification build() {
        Notification notification = buildNotification();
        notification.contentView = remoteViews;
        return notification;
    }

    /**
     * setupRemoteView must come first because it creates the builder that the sound and channel
     * steps write to.
     */
    private Notification buildNotification() {
        setupRemoteView();
        setLegacySound(context);
        createNotificationChannel(context);

        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_DEFAULT);

        // On API 21 and above, high priority also attaches contentIntent as a full-screen intent.
        if (priority != null && priority.equalsIgnoreCase("high")) {
            Logger.d("PushBuilder", "Set notification priority high by push_notification_priority custom tag.");
            builder.setPriority(Notification.PRIORITY_HIGH);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setFullScreenIntent(contentIntent, true);
            }

        }

        builder.setContentIntent(contentIntent);

        Logger.v("PushBuilder", "isDownloadableURL(" + bigPictureUrl + ")");

        // The big picture is downloaded separately from the left icon. A null result or a caught
        // exception falls through to the plain builder.build() at the end.
        if (isDownloadableUrl(bigPictureUrl)) {
            Logger.v("PushBuilder", "isDownloadableURL(" + bigPictureUrl + ") == true");

            try {
                Bitmap image = downloadBitmap(bigPictureUrl);
                if (image != null) {
                    // Push image is already set at setupRemoteView method if is downloaded as a bitmap.
                    if (imageState != ImageSource.DOWNLOAD_SUCCESS) {
                        // For a local or default left icon, the large icon is decoded from
                        // imageResId; a downloaded left icon is already in the bitmap field.
                        bitmap = BitmapFactory.decodeResource(context.getResources(), imageResId);
                    }
                    return createBigPictureNotification(title, message, image, bitmap, builder);
                }
            } catch (Exception e) {
                Logger.e("PushBuilder", "Exception occur when downloading image file for push notification.(" + bigPictureUrl + ")");
            }
        } else if (bigPictureUrl != null) {
            Logger.v("PushBuilder", "mBig_picture_url(" + bigPictureUrl + ") != null");
            int fileNum = Utility.getResourceId(context, bigPictureUrl, "drawable");

            if (Utility.isNonZero(fileNum)) {
                Bitmap image = BitmapFactory.decodeResource(context.getResources(), fileNum);
                if (imageState != ImageSource.DOWNLOAD_SUCCESS) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), imageResId);
                }
                return createBigPictureNotification(title, message, image, bitmap, builder);
            }
        }

        Logger.v("PushBuilder", "mBuilder.build()");
        return builder.build();
    }

    /**
     * Runs only before Android O, where sound is set on the builder because notification channels
     * do not exist there. It follows the same default and raw-resource rules as the channel code.
     */
    private void setLegacySound(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }

        if ("default".equalsIgnoreCase(sound)) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
        } else {
            int fileNum = Utility.getResourceId(context, sound, "raw");
            if (fileNum == 0) {
                Logger.d("PushBuilder", "no Sound File : " + sound + ", fileNum : " + fileNum);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
            } else {
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + fileNum));
            }
        }
    }

    /**
     * The pattern alternates off and on durations in ms: no delay, buzz 100, pause 200, buzz 200.
     * Lights are green, 300 ms on and 1000 ms off. Auto-cancel removes the notification when it is
     * tapped.
     */
    public void setVibrationAndLights() {
        builder.setVibrate(new long[]{0, 100, 200, 200});

        builder.setLights(Color.GREEN, 300, 1000);
        builder.setAutoCancel(true);
    }

    /**
     * Clears only the styling fields. title, message, subText, sound, timestamp, showTime,
     * chronometer and the intents keep their values, so a caller reusing the shared instance must
     * set them again.
     */
    public void reset() {
        titleColor = null;
        messageColor = null;

        imageName = null;
        infoText = null;
        rightIconName = null;
        bigPictureUrl = null;

        backgroundColor = null;

        priority = null;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * A supplied PendingIntent is used as given; otherwise one is made for the intent with request
     * code 0, and FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent.
     * The plain intent is stored either way for getIntent.
     */
    public void setIntent(@Nullable PendingIntent contentIntent, @NonNull Intent intent) {
        if (contentIntent != null) {
            this.contentIntent = contentIntent;
        } else {
            this.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        this.intent = intent;
    }
}
