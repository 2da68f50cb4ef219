package com.pridalio.android.push.notification.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.util.TextUtil;

import java.security.SecureRandom;
import java.util.List;

public final class NotificationUtils {
    private static final String logTag = NotificationUtils.class.getSimpleName();

    private NotificationUtils() {
    }

    /**
     * 통지 영역에 표시할 통지에 대한 임의의 ID를 생성한다. 어딘가에 값을 저장하고 관리하지 않으므로, 어떤 통지가 어떤 통지영역에 표시되는지에 대한 보장이 없다.
     *
     * @return 생성된 ID
     */
    public static int createNewId() {
        // Clearing the sign bit keeps the ID non-negative, e.g. -1 & 0x7fffffff = 2147483647. IDs
        // are random and not tracked, so two notifications can collide.
        return new SecureRandom().nextInt() & 0x7fffffff;
    }

    /**
     * AndroidManifest.xml의 application 태그에 설정된 android:label 설정으로부터 애플리케이션의 이름을 구한다.
     *
     * @param context {@link Context}
     * @return 애플리케이션의 이름
     */
    public static @NonNull String getApplicationName(@NonNull final Context context) {
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        final PackageManager packageManager = context.getPackageManager();
        return applicationInfo.loadLabel(packageManager).toString();
    }

    /**
     * AndroidManifest.xml의 application 태그에 설정된 android:icon 설정으로부터 애플리케이션이 사용하는 아이콘을 구한다.
     *
     * @param context {@link Context}
     * @return 애플리케이션의 아이콘
     */
    public static @DrawableRes int getApplicationIcon(@NonNull final Context context) {
        try {
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Any value above 0 is a resource ID. Otherwise, or if the lookup throws, 0 is
            // returned, so callers must treat 0 as no icon.
            if (applicationInfo.icon > 0) {
                return applicationInfo.icon;
            }
        } catch (final Exception e) {
            PushLog.e(logTag, "getDefaultSmallIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
        }

        return 0;
    }

    /**
     * 애플리케이션의 메인 액티비티를 실행하기 위한 {@link PendingIntent}를 구한다.
     *
     * @param context {@link Context}
     * @return 구해진 {@link PendingIntent}
     */
    public static @NonNull PendingIntent getApplicationContentIntent(@NonNull final Context context) {
        final Intent intent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // A fresh random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
        // does not overwrite the intent held by an earlier notification.
        return PendingIntent.getActivity(context, NotificationUtils.createNewId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 리소스 ID를 구한다. 대표적으로 R.drawable, R.raw 등의 패키지 정보를 통해 ID를 구한다.
     *
     * @param context String 리소스에 대한 Context
     * @param res     String 리소스 명
     * @param type    "raw", "drawable" 와 같은 리소스 종류
     * @return int 구한 리소스 아이디
     */
    public static int getResourceId(@NonNull final Context context, @Nullable final String res, @NonNull final String type) {
        if (TextUtils.isEmpty(res)) {
            return 0;
        }

        // 경로 및 확장자 제거
        String resourceName = res;
        // Only the last path segment and the last extension are kept or dropped, e.g.
        // "images/a.b.png" becomes "a.b". getIdentifier returns 0 when nothing matches.
        final int strip = resourceName.lastIndexOf(System.getProperty("file.separator"));
        if (strip != -1) {
            resourceName = resourceName.substring(strip + 1);
        }
        final int i = resourceName.lastIndexOf(".");
        if (i >= 0) {
            resourceName = resourceName.substring(0, i);
        }
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
    }

    /**
     * 전달한 URL을 처리한다.
     *
     * <p>
     * URL을 처리할 수 있는 BroadcastReceiver가 있으면 각 리시버에게 BROADCAST를 전송하고, 없으면 URL을 처리할 수 있는 액티비티를 실행한다.
     *
     * @param context {@link Context}
     * @param url     URL로 전달된 값
     * @return URL을 처리한 경우 true, 처리할 대상이 없는 경우 false
     */
    public static boolean openURL(@NonNull final Context context, @Nullable final String url) {
        if (TextUtil.isEmpty(url)) {
            return false;
        }

        // URL을 처리할 VIEW 인텐트를 만든다.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets startActivity work from a non-Activity context such as a service or
        // receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Receivers take priority: if any match, no activity is started.
        final List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        final int size = list.size();
        if (size > 0) {
            // URL을 처리할 수 있는 리시버에게 전달한다.
            for (final ResolveInfo resolveInfo : list) {
                try {
                    // Class.forName uses this app's class loader, so only receivers whose class it
                    // can load get the broadcast. Others are skipped, and true is still returned
                    // even if every one is skipped.
                    context.sendBroadcast(intent.setClass(context, Class.forName(resolveInfo.activityInfo.name)).setData(Uri.parse(url)));
                } catch (final ClassNotFoundException ignored) {
                    continue;
                }
            }
            return true;
        }

        // URL을 처리할 수 있는 액티비티 실행
        final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            context.startActivity(intent);
            return true;
        }

        return false;
    }
}
