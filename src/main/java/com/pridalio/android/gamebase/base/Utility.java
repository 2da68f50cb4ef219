/*
 * Static helpers for Android code: a Base64 SHA-1 hash of the app's signing certificates, random
 * UUIDs, resource lookup by name, opening a URL, and a reflection scan that collects the values of
 * a class's public String fields. ReleaseStage uses hasStringConstant to test whether a value is
 * one of its declared constants.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class Utility {

    public static final int NO_FLAGS = 0;

    public static String getKeyHash(Context context) {
        String keyHash = null;

        try {
            String packageName = context.getPackageName();
            Logger.d("Utility", "PackageName: " + packageName);
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;

            for (Signature signature : signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Flag 0 is Base64.DEFAULT, so the hash ends in a newline. Each pass overwrites
                // keyHash, so when there are several signatures the last one is returned.
                keyHash = Base64.encodeToString(md.digest(), 0);
                Logger.d("Utility", "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyHash;
    }

    public static @NonNull String generateUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    public static int getResourceId(@NonNull Context context, @NonNull String name, @NonNull String defType) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int resId = 0;

        if (resources != null && !TextUtils.isEmpty(packageName)) {
            // A null name becomes an empty string so getIdentifier gets a valid argument.
            // getIdentifier returns 0 when nothing matches, the same value as when the guard
            // fails.
            if (name == null) {
                name = "";
            }
            resId = resources.getIdentifier(name, defType, packageName);
        }

        return resId;
    }

    public static boolean hasStringConstant(@NonNull String className, @NonNull String value) {
        // Passes false for isStatic, so the class needs a public no-arg constructor; otherwise the
        // scan returns an empty list and the answer is false.
        return hasStringConstant(className, value, false);
    }

    public static boolean hasStringConstant(@NonNull String className, @NonNull String value, Boolean isStatic) {
        return getStringConstants(className, isStatic).contains(value);
    }

    /**
     * Returns the non-null values of the public String fields of the given class.
     * When isStatic is false, a new instance of the class is created to read the fields.
     */
    public static @NotNull List<String> getStringConstants(@NonNull String className, Boolean isStatic) {
        List<String> stringConstants = new ArrayList<String>();
        Class<?> clazz = null;

        try {
            // An unknown class name yields an empty list, so hasStringConstant answers false
            // rather than throwing.
            clazz = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("Utility", "ClassNotFoundException : " + className + " : " + e.getMessage());
            return stringConstants;
        }

        Object instance = null;
        // A null isStatic throws when it is unboxed. The instance is needed only for non-static
        // fields, because static fields ignore it.
        if (!isStatic) {
            try {
                instance = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Utility", "An error occurred in instantiating new class instance. : " + e.getMessage());
                return stringConstants;
            }
        }

        // getFields returns public fields, including inherited ones. When isStatic is true, a
        // non-static String field fails on the null instance and is logged and skipped.
        for (Field field : clazz.getFields()) {
            if (field.getType().equals(String.class) == false) {
                continue;
            }
            String value = null;
            try {
                value = (String) clazz.getField(field.getName()).get(instance);
                // Null values are left out, so a null value never counts as present.
                if (value != null) {
                    stringConstants.add(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e("Utility", "An error occurred casting field to String. : " + e.getMessage());
            }
        }
        return stringConstants;
    }

    /**
     * Open the url.
     *
     * @param context context
     * @param url     url
     */
    public static void openUrl(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Starts whatever activity handles ACTION_VIEW for the parsed URI.
        context.startActivity(intent);
    }

    public static boolean isNonZero(int i) {
        return i != 0;
    }
}
