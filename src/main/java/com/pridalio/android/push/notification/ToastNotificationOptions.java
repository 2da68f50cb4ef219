/*
 * Holds the notification attributes that createBuilder in NotificationPoster applies to every
 * notification: priority, small icon, color, lights, vibration and sound. Instances come either
 * from the Builder, which fills in app defaults, or from a JSONObject in the form toJSONObject
 * writes, so options can be stored and restored as JSON. Integer fields use NOT_CONFIGURED for an
 * unset value, while the vibration pattern and sound use null; equals and hashCode cover every
 * field, with arrays compared by content.
 */
package com.pridalio.android.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.core.app.NotificationCompat;

import com.pridalio.android.push.notification.util.NotificationUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 사용자 설정 옵션값 정의.
 */
public class ToastNotificationOptions {

    /**
     * Integer.MIN_VALUE marks an unset int field. NotificationPoster tests color and lightColor
     * against it to choose between the value and a platform default.
     */
    public static final int NOT_CONFIGURED = Integer.MIN_VALUE;

    private int priority;

    @DrawableRes
    private int smallIcon;

    @ColorInt
    private int color;

    @ColorInt
    private int lightColor;
    private int lightOnMs;
    private int lightOffMs;

    @Nullable
    private long[] vibratePattern;

    @Nullable
    private Uri sound;

    /**
     * 기본설정값의 인스턴스 반환
     *
     * @param context 컨텍스트 객체.
     * @return 기본설정값의 인스턴스
     */
    public static ToastNotificationOptions newDefaultOptions(@NonNull Context context) {
        return new Builder(context).build();
    }

    /**
     * Every key is optional. A missing int falls back to NOT_CONFIGURED, even for priority and
     * smallIcon, which the Builder would instead fill with PRIORITY_HIGH and the app icon. A
     * vibratePattern entry that is not a number makes getLong throw JSONException.
     */
    public ToastNotificationOptions(@NonNull JSONObject source) throws JSONException {
        this.priority = source.optInt("priority", NOT_CONFIGURED);
        this.smallIcon = source.optInt("smallIcon", NOT_CONFIGURED);
        this.color = source.optInt("color", NOT_CONFIGURED);
        this.lightColor = source.optInt("lightColor", NOT_CONFIGURED);
        this.lightOnMs = source.optInt("lightOnMs", NOT_CONFIGURED);
        this.lightOffMs = source.optInt("lightOffMs", NOT_CONFIGURED);

        JSONArray vibratePattern = source.optJSONArray("vibratePattern");
        if (vibratePattern != null) {
            this.vibratePattern = new long[vibratePattern.length()];
            for (int i = 0; i < vibratePattern.length(); i++) {
                this.vibratePattern[i] = vibratePattern.getLong(i);
            }
        }

        // With a null fallback, an absent key leaves sound null, so createBuilder uses the default
        // sound.
        String sound = source.optString("sound", null);
        if (sound != null) {
            this.sound = Uri.parse(sound);
        }
    }

    private ToastNotificationOptions(Builder builder) {
        priority = builder.priority;
        smallIcon = builder.smallIcon;
        color = builder.color;
        lightColor = builder.lightColor;
        lightOnMs = builder.lightOnMs;
        lightOffMs = builder.lightOffMs;
        vibratePattern = builder.vibratePattern;
        sound = builder.sound;
    }

    public int getPriority() {
        return priority;
    }

    @DrawableRes
    public int getSmallIcon() {
        return smallIcon;
    }

    @ColorInt
    public int getColor() {
        return color;
    }

    @ColorInt
    public int getLightColor() {
        return lightColor;
    }

    public int getLightOnMs() {
        return lightOnMs;
    }

    public int getLightOffMs() {
        return lightOffMs;
    }

    @Nullable
    public long[] getVibratePattern() {
        return vibratePattern;
    }

    @Nullable
    public Uri getSound() {
        return sound;
    }

    /**
     * All int fields are written, sentinel values included, so the JSON constructor reads back the
     * same values. The two nullable fields are written only when set.
     */
    @NonNull
    public JSONObject toJSONObject() throws JSONException {
        JSONObject options = new JSONObject()
                .put("priority", priority)
                .put("smallIcon", smallIcon)
                .put("color", color)
                .put("lightColor", lightColor)
                .put("lightOnMs", lightOnMs)
                .put("lightOffMs", lightOffMs);
        if (vibratePattern != null) {
            // Arrays.toString yields text such as [100, 200], which JSONArray parses back into a
            // numeric array; an empty pattern becomes [].
            options.putOpt("vibratePattern", new JSONArray(Arrays.toString(vibratePattern)));
        }
        if (sound != null) {
            options.putOpt("sound", sound.toString());
        }
        return options;
    }

    @Override
    public String toString() {
        return "ToastNotificationOptions{" +
                "mPriority=" + priority +
                ", mSmallIcon=" + smallIcon +
                ", mColor=" + color +
                ", mLightColor=" + lightColor +
                ", mLightOnMs=" + lightOnMs +
                ", mLightOffMs=" + lightOffMs +
                ", mVibratePattern=" + Arrays.toString(vibratePattern) +
                ", mSound=" + sound +
                '}';
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof ToastNotificationOptions)) return false;

        ToastNotificationOptions that = (ToastNotificationOptions) o;

        if (priority != that.priority) return false;
        if (smallIcon != that.smallIcon) return false;
        if (color != that.color) return false;
        if (lightColor != that.lightColor) return false;
        if (lightOnMs != that.lightOnMs) return false;
        if (lightOffMs != that.lightOffMs) return false;
        // Patterns compare by content, so two separately built arrays with the same durations are
        // equal.
        if (vibratePattern != null
                ? !Arrays.equals(vibratePattern, that.vibratePattern)
                : that.vibratePattern != null) {
            return false;
        }
        return sound != null ? sound.equals(that.sound) : that.sound == null;
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields equals compares, with 31 as the multiplier and 0 for null,
        // so equal options hash alike.
        int result = priority;
        result = 31 * result + smallIcon;
        result = 31 * result + color;
        result = 31 * result + lightColor;
        result = 31 * result + lightOnMs;
        result = 31 * result + lightOffMs;
        result = 31 * result + (vibratePattern != null ? Arrays.hashCode(vibratePattern) : 0);
        result = 31 * result + (sound != null ? sound.hashCode() : 0);
        return result;
    }

    public static class Builder {

        /**
         * Used only to read the package name for raw sound URIs, after the constructor has taken
         * the icon default from it.
         */
        @NonNull
        private final Context context;
        private int priority;

        @DrawableRes
        private int smallIcon;

        @ColorInt
        private int color;

        @ColorInt
        private int lightColor;
        private int lightOnMs;
        private int lightOffMs;

        @Nullable
        private long[] vibratePattern;

        @Nullable
        private Uri sound;

        /**
         * Defaults are high priority, the application icon, and unset color and lights. Vibration
         * and sound stay null, which makes createBuilder fall back to the platform defaults.
         */
        public Builder(@NonNull Context context) {
            this.context = context;
            this.priority = NotificationCompat.PRIORITY_HIGH;
            this.smallIcon = NotificationUtils.getApplicationIcon(context);
            this.color = NOT_CONFIGURED;
            this.lightColor = NOT_CONFIGURED;
            this.lightOnMs = NOT_CONFIGURED;
            this.lightOffMs = NOT_CONFIGURED;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSmallIcon(@DrawableRes int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * The color and both durations are set together because createBuilder checks only the
         * color before passing all three to setLights.
         */
        public Builder setLights(@ColorInt int argb, int onMS, int offMS) {
            this.lightColor = argb;
            this.lightOnMs = onMS;
            this.lightOffMs = offMS;
            return this;
        }

        public Builder setVibratePattern(@Nullable long[] pattern) {
            this.vibratePattern = pattern;
            return this;
        }

        public Builder setSound(@Nullable Uri sound) {
            this.sound = sound;
            return this;
        }

        /**
         * Turns a raw resource id into an android.resource URI, with the app package as authority
         * and the id as path. This is the same form applySound builds from a resource name.
         */
        public Builder setSound(@RawRes int sound) {
            return setSound(new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(sound))
                    .build());
        }

        public ToastNotificationOptions build() {
            return new ToastNotificationOptions(this);
        }
    }
}
