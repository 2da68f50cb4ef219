/*
 * Downloads an image from a URL on the DefaultExecutor and decodes it into a Bitmap, retrying on
 * failure. fetch only submits a task and returns its future. The task parses the URL and runs
 * fetchWithRetry, so a malformed URL surfaces from Future.get rather than from fetch. The
 * no-argument constructor keeps retryCount at 1, giving two attempts.
 */
package com.pridalio.android.push.notification.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.concurrent.DefaultExecutor;
import com.pridalio.android.push.util.CloseableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class UrlBitmapFetcher implements BitmapFetcher {
    private static final String TAG = "ttje";
    private static final int TIMEOUT_MILLIS = 3000;
    private int retryCount = 1;

    public UrlBitmapFetcher() {
    }

    public UrlBitmapFetcher(final int retryCount) {
        this.retryCount = retryCount;
    }

    @NonNull
    @WorkerThread
    @Override
    public Future<Bitmap> fetch(@NonNull final Context context, @NonNull final String url) {
        return DefaultExecutor.getExecutor().submit(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                return fetchBitmap();
            }

            public Bitmap fetchBitmap() throws Exception {
                return fetchWithRetry(new URL(url));
            }
        });
    }

    @WorkerThread
    private Bitmap fetchWithRetry(final URL url) {
        Bitmap bitmap = null;
        InputStream inputStream;
        // Runs retryCount + 1 attempts. With 2, that is up to three downloads, each given 3 s to
        // connect and 3 s per read, with a 500 ms pause after each failure, including the last one.
        // Cancelling the future with interruption ends the attempts.
        for (int i = retryCount; i >= 0; i--) {
            // Reset each pass so that, if opening the connection fails, the finally block does not
            // close the previous attempt's stream again.
            inputStream = null;
            try {
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                inputStream = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which is treated like an
                // IOException: the loop sleeps and tries again. Exceptions other than IOException
                // are not caught and end the task.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (final IOException e) {
                PushLog.e(TAG, "Fail to request a image", e);
            } finally {
                CloseableUtils.closeSafety(inputStream);
            }

            if (bitmap != null) {
                break;
            }

            try {
                Thread.sleep(500);
            } catch (final InterruptedException ee) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        // Null when every attempt failed, or when retryCount is negative, since then the loop
        // never runs.
        return bitmap;
    }
}
