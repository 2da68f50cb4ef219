/*
 * Asks the user for runtime permissions by starting GetPermissionsActivity with the permission
 * list and keeping the caller's callback in one static slot. Whoever reports the outcome calls
 * onRequestPermissionResult, which passes it to that callback once and then clears the slot. Only
 * one request can be pending, so a newer request replaces the older callback, which then never
 * fires. checkPermissions is a separate synchronous check that starts nothing.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Permissions Util
 *
 */
@SuppressWarnings("unused")
public class PermissionsUtil {

    /**
     * The Intent extra key under which the list travels, so the reading side must use the same
     * name.
     */
    public static final String PERMISSIONS_EXTRA = "permissions";

    private static final Object lock = new Object();
    /**
     * Read and written only while holding lock; null means no request is waiting.
     */
    private static PermissionsCallback callback = null;

    /**
     * Callback Interface
     */
    public interface PermissionsCallback {
        void onSuccess();
        void onFailure(GamebaseException error);
    }

    public enum PermissionResult {
        SUCCESS,
        FAIL,
        DESTROY,
    }

    /**
     * Request permissions
     *
     * @param context context
     * @param permissions permissions
     * @param permissionsCallback PermissionsCallback
     */
    public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions,
                                          @Nullable PermissionsCallback permissionsCallback) {
        Logger.d("PermissionsUtil", "requestPermission permissions : " + permissions);

        // A null or empty list fails at once with INVALID_PARAMETER and leaves any pending
        // callback in place.
        if (permissions == null || permissions.size() == 0) {
            Logger.w("PermissionsUtil", "Please put permissions in array.");
            if (permissionsCallback != null) {
                permissionsCallback.onFailure(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.PermissionsUtil",
                        GamebaseError.INVALID_PARAMETER,"Please put permissions in array."));
            }
            return;
        }

        synchronized (lock) {
            // Overwrites any earlier pending callback without notifying it.
            callback = permissionsCallback;
        }

        // putStringArrayListExtra takes an ArrayList, so the list is copied into one.
        ArrayList<String> list = new ArrayList<String>(permissions);
        Intent intent = new Intent(context, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(PERMISSIONS_EXTRA, list);
        context.startActivity(intent);
    }

    /**
     * Request permission result.
     *
     * @param result result
     */
    public static void onRequestPermissionResult(PermissionResult result) {
        Logger.d("PermissionsUtil", "onRequestPermission(" + result.toString() + ")");

        synchronized (lock) {
            // A result that arrives with nothing pending, such as a second report for the same
            // request, is dropped.
            if (callback == null) {
                return;
            }
            // Cleared before it runs, so a request that the callback starts keeps its own callback.
            PermissionsCallback answered = callback;
            callback = null;
            // The callback runs while lock is held. The same thread may re-enter, but other
            // threads calling requestPermissions wait until the callback returns.
            if (result == PermissionResult.SUCCESS) {
                answered.onSuccess();
            } else {
                // FAIL and DESTROY both map to a USER_PERMISSION error.
                answered.onFailure(GamebaseError.newError("com.pridalio.android.gamebase.base.PermissionsUtil", GamebaseError.USER_PERMISSION));
            }
        }
    }

    /**
     * Check if permissions are already granted.
     *
     * @param context context
     * @param permissions permissions.
     * @return whether permissions are already granted.
     */
    public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {

        Logger.d("PermissionsUtil", "checkPermissions ");

        // An empty list counts as not granted, and a null list throws.
        if(permissions.size() == 0) {
            Logger.w("PermissionsUtil", "permissions are empty");
            return false;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // Stops and returns false at the first permission that is not granted.
                if(ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.w("PermissionsUtil", "requestPermissions : " + permission);
                    return false;
                }
            }
            return true;
        }

        // Below API 23, permissions are granted at install time, so true is returned without
        // checking.
        Logger.d("PermissionsUtil", "Can't check permissions under OS 6.0.");

        return true;
    }
}
