/*
 * Polls the launching status at a fixed rate on an executor the caller supplies and passes each
 * successfully fetched status to one listener. startSchedule and stopSchedule create and clear a
 * single ScheduledFuture, and isScheduled reports whether that future is set.
 */
package com.pridalio.android.gamebase.launching;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LaunchingScheduler {
	private final LaunchingClient client;
	private final ScheduledExecutorService executor;
	private final long intervalMillis;
	
	// Predefined listeners - Must not be null
	private LaunchingStatusUpdateListener statusListener;

	/**
	 * Set while a schedule is active; isScheduled looks only at this reference, not at whether the
	 * future itself has completed.
	 */
	private ScheduledFuture scheduledFuture;
	
	
	public LaunchingScheduler(@NonNull final LaunchingClient client, 
							  @NonNull final ScheduledExecutorService executor, 
							  final long intervalMillis) {
		this.client = client;
		this.executor = executor;
		this.intervalMillis = intervalMillis;
	}
	
	public void setStatusListener(final LaunchingStatusUpdateListener statusListener) {
		this.statusListener = statusListener;
	}

	public void startSchedule() {
		Logger.d("LaunchingScheduler", "startSchedule()");

		if (isScheduled()) return;
		
		// The first poll runs after one full interval, not at once; scheduleAtFixedRate rejects a
		// non-positive interval with IllegalArgumentException.
		this.scheduledFuture = this.executor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				pollStatus();
			}
		}, this.intervalMillis, this.intervalMillis, TimeUnit.MILLISECONDS);
	}

	public void stopSchedule() {
		Logger.d("LaunchingScheduler", "stopSchedule()");

		if (this.scheduledFuture != null) {
			// cancel(false) lets a poll that is already running finish; clearing the field lets
			// startSchedule create a new future.
			this.scheduledFuture.cancel(false);
			this.scheduledFuture = null;
		}
	}

	public boolean isScheduled() {
		return (this.scheduledFuture != null);
	}

	private void pollStatus() {
		Logger.d("LaunchingScheduler", "onScheduled()");
		
		GamebaseDataCallback<LaunchingStatus> callback = new GamebaseDataCallback<LaunchingStatus>() {
			@Override
			public void onCallback(LaunchingStatus data, GamebaseException error) {
				// A failed poll is dropped without notifying the listener; the next tick simply
				// tries again.
				if (error == null) {
					notifyStatus(data);
				}
			}
		};

		this.client.requestLaunchingStatus(callback);
	}

	private void notifyStatus(final LaunchingStatus launchingStatus) {
		if (this.statusListener != null) {
			this.statusListener.onUpdate(launchingStatus);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		Logger.d("LaunchingScheduler", "finalize()");
	}
}
