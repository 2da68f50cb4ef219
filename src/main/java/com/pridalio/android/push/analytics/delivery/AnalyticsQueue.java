/*
 * Persists analytics events in a file-backed queue under the app's files directory and sends them
 * to the server on a background thread while the network is up. enqueue hands each valid event to
 * a named executor that puts it into the queue. A DeliveryWorker thread takes events one at a
 * time, sends each with AnalyticsEventSender and puts failed ones back. A network receiver starts
 * the worker on connection and interrupts it otherwise. startWorker and stopWorker synchronize on
 * the instance, so only one worker is tracked at a time.
 */
package com.pridalio.android.push.analytics.delivery;

import android.content.Context;
import android.net.NetworkInfo;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.network.NetworkManager;
import com.pridalio.android.network.NetworkReceiver;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.util.FileBackedQueue;
import com.pridalio.android.push.analytics.util.ObjectQueue;
import com.pridalio.android.push.concurrent.NamedExecutor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public class AnalyticsQueue {

    private static final String TAG = "ttkd";
    private static final String QUEUE_DIR = "toast/push/analytics-queue";
    private static final int QUEUE_CAPACITY = 4096;

    @NonNull
    private final Executor executor = new NamedExecutor("push-analytics").getExecutor();

    @NonNull
    private final ObjectQueue<AnalyticsEvent> queue;

    @Nullable
    private DeliveryWorker worker;

    /**
     * Set once by getInstance; if the constructor throws IOException it stays null, so a later
     * call tries again.
     */
    private static AnalyticsQueue instance;

    /**
     * Returns an instance of the event queue.
     *
     * @param context a context
     * @return an instance of the event queue
     * @throws IOException if an I/O error occurs during initialization of the queue
     */
    public static synchronized AnalyticsQueue getInstance(@NonNull Context context)
            throws IOException {
        if (instance == null) {
            instance = new AnalyticsQueue(context);
        }
        return instance;
    }

    private AnalyticsQueue(@NonNull Context context) throws IOException {
        File dir = new File(context.getFilesDir(), QUEUE_DIR);
        FileBackedQueue fQueue = new FileBackedQueue(dir, QUEUE_CAPACITY, true);
        this.queue = new ObjectQueue<>(fQueue, new AnalyticsEventSerializer());

        // Start a delivery worker if the network is already connected.
        Context appContext = context.getApplicationContext();
        if (NetworkManager.isConnected(appContext)) {
            startWorker(appContext);
        }

        // Register for network status changes
        // in order to start or stop workers which synchronize events to the server.
        NetworkManager.registerReceiver(appContext, new NetworkReceiver() {
            @Override
            public void onReceive(NetworkInfo info) {
                if (info != null && info.isConnected()) {
                    startWorker(appContext);
                } else {
                    stopWorker();
                }
            }
        });
    }

    /**
     * Enqueue an analytics event to the queue.
     *
     * @param event analytics event
     */
    @AnyThread
    public void enqueue(@NonNull final AnalyticsEvent event) {
        // ignore invalid event
        if (!event.isValid()) {
            return;
        }

        // The put runs on the executor, so the caller's thread never performs the queue write
        // itself.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.put(event);
                } catch (InterruptedException e) {
                    PushLog.e(TAG, "Failed to put event", e);
                }
            }
        });
    }

    private void startWorker(@NonNull Context context) {
        synchronized (this) {
            // A Thread can be started only once, so a worker that has ended or was interrupted is
            // replaced by a new one rather than restarted.
            if (worker == null || !worker.isRunning()) {
                worker = new DeliveryWorker(context);
                worker.start();
            }
        }
    }

    private void stopWorker() {
        synchronized (this) {
            if (worker != null) {
                worker.cancel();
                // Clearing the reference lets the next startWorker create a fresh thread even
                // before the cancelled one has finished its current step.
                worker = null;
            }
        }
    }

    // Worker sending events in a queue to the server
    private class DeliveryWorker extends Thread {
        @NonNull
        private final Context context;

        DeliveryWorker(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            while (isRunning()) {
                try {
                    AnalyticsEvent event = queue.take();
                    // A failed send puts the event back into the queue so a later pass of this
                    // loop retries it; invalid events are dropped without sending.
                    if (event.isValid() && !new AnalyticsEventSender(context, event).send()) {
                        queue.put(event);
                    }

                    // Don't send consecutively
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Sets the interrupt flag again after the exception, so isRunning turns false
                    // and the loop ends; cancel depends on this to stop the thread.
                    Thread.currentThread().interrupt();
                }
            }
        }

        boolean isRunning() {
            // isAlive is false before start and after run returns, so a worker that was created
            // but never started also reports not running.
            return isAlive() && !isInterrupted();
        }

        void cancel() {
            interrupt();
        }
    }

}
