/*
 * Reads the override from application meta-data on each call and, when it is present, rewrites a
 * zone URL's scheme and authority while buildUpon keeps its path, query and fragment.
 */
package com.pridalio.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The one setting that points the SDK's servers at another host: the application meta-data
 * {@code com.pridalio.sdk.ServerUrl}, such as {@code http://127.0.0.1:18080}. Where it is set, a
 * zone URL keeps its path and takes the setting's scheme and authority ({@code ws} for a WebSocket
 * URL when the setting is {@code http}). Where it is absent, the zone URLs stay as they are.
 */
public final class ServerUrl {

  public static final String META_KEY = "com.pridalio.sdk.ServerUrl";

  private ServerUrl() {
  }

  /**
   * Applies the setting of the given context, or of the initialized SDK when the context is null.
   */
  @NonNull
  public static String resolve(@Nullable Context context, @NonNull String zoneUrl) {
    String setting = read(context);
    if (setting == null) {
      return zoneUrl;
    }
    Uri base = Uri.parse(setting);
    Uri zone = Uri.parse(zoneUrl);
    String scheme = base.getScheme();
    // Only for a zone whose scheme starts with ws: an https setting gives wss and any other
    // setting gives ws, so an http setting turns a wss zone URL into a ws one.
    if (zone.getScheme() != null && zone.getScheme().startsWith("ws")) {
      scheme = "https".equals(scheme) ? "wss" : "ws";
    }
    // The encoded authority carries host and port together, so a port in the setting replaces the
    // zone's as well.
    return zone.buildUpon().scheme(scheme).encodedAuthority(base.getEncodedAuthority()).build()
        .toString();
  }

  @Nullable
  private static String read(@Nullable Context context) {
    // Without a context the SDK's application context is used; before the SDK is initialized there
    // is no override at all.
    if (context == null) {
      if (!ToastSdk.isInitialized()) {
        return null;
      }
      context = ToastSdk.getApplicationContext();
    }
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(
          context.getPackageName(), PackageManager.GET_META_DATA);
      Object value = (info.metaData != null) ? info.metaData.get(META_KEY) : null;
      // A non-string or empty value counts as unset, and so does a missing package.
      return (value instanceof String && !((String) value).isEmpty()) ? (String) value : null;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }
}
