/*
 * Picks a bitmap fetcher once per source string and loads through it on demand: a string that
 * java.net.URL can parse goes to UrlBitmapFetcher with two retries, and anything else goes to
 * LocalBitmapFetcher.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.push.concurrent.Futures;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Future;

public class BitmapLoader {
    private static final int RETRY_COUNT = 2;

    @NonNull
    private final String url;
    @NonNull
    private BitmapFetcher fetcher;

    public BitmapLoader(@NonNull final String url) {
        this.url = url;

        try {
            new URL(url);
            fetcher = new UrlBitmapFetcher(RETRY_COUNT);
        } catch (MalformedURLException e) {
            fetcher = new LocalBitmapFetcher();
        }
    }

    @NonNull
    @WorkerThread
    public Future<Bitmap> load(@NonNull final Context context) {
        try {
            return fetcher.fetch(context, url);
        } catch (Exception e) {
            return Futures.immediate(null);
        }
    }
}
