/*
 * Keeps a cached LaunchingInfo current by combining on-demand fetches through a LaunchingClient
 * with periodic status polling by a LaunchingScheduler, which reports back through this class's
 * onUpdate. start returns the cache when it is not older than minIntervalMillis, otherwise it
 * fetches, and in both cases it starts the scheduler if it is not running. Every successful fetch
 * goes through applyLaunchingInfo, which notifies the info listener and stamps lastUpdateTime. A
 * status whose code differs from the cached one triggers a new info fetch and notifies the status
 * listener; statuses are ignored until the first successful fetch has filled the cache.
 */
package com.pridalio.android.gamebase.launching;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;

@SuppressWarnings("unused")
public class LaunchingManager implements LaunchingStatusUpdateListener {
	private final LaunchingClient client = new LaunchingClient();
	private final LaunchingScheduler scheduler;

	// Predefined listeners - Must not be null
	private LaunchingStatusUpdateListener statusListener;
	private LaunchingInfoListener infoListener;

	private LaunchingInfo launchingInfo;

	private final long minIntervalMillis;
	private long lastUpdateTime;

	public LaunchingManager(@NonNull final ScheduledExecutorService executor,
                            final long schedulerIntervalMillis, final long minIntervalMillis,
                            @NonNull final LaunchingStatusUpdateListener statusListener,
                            @NonNull final LaunchingInfoListener infoListener) {
		// The scheduler shares this manager's client, so a config set through setConfig also
		// applies to the polling requests.
		this.scheduler = new LaunchingScheduler(this.client, executor, schedulerIntervalMillis);
		this.scheduler.setStatusListener(this);

		this.minIntervalMillis = minIntervalMillis;

		this.statusListener = statusListener;
		this.infoListener = infoListener;
	}

	public void setConfig(LaunchingNoticeHandler config) {
		this.client.setConfig(config);
	}

	public void start(@Nullable final GamebaseDataCallback<LaunchingInfo> dataCallback) {
		Logger.d("LaunchingManager", "start()");

		final GamebaseDataCallback<LaunchingInfo> infoCallback = new GamebaseDataCallback<LaunchingInfo>() {
			@Override
			public void onCallback(LaunchingInfo data, GamebaseException error) {
				// start scheduler if not started
				if (!scheduler.isScheduled()) {
					scheduler.startSchedule();
				}

				if (dataCallback != null) {
					dataCallback.onCallback(data, error);
				}
			}
		};

		// Fresh cache: the callback runs at once on the caller's thread with the cached info, and
		// no request is made.
		if (!needsUpdate()) {
			infoCallback.onCallback(launchingInfo, null);
			return;
		}

		updateLaunchingInfo(new GamebaseDataCallback<LaunchingInfo>() {
			@Override
			public void onCallback(LaunchingInfo data, GamebaseException error) {
				infoCallback.onCallback(data, error);
			}
		});
	}

	public void stop() {
		Logger.d("LaunchingManager", "stop()");

		this.scheduler.stopSchedule();
	}

	/**
	 * 캐시되어 있던 launchingInfo 를 반환한다
	 */
	public LaunchingInfo getLaunchingInfo() {
		return this.launchingInfo;
	}

	/**
	 * 최신의 launchingInfo 를 서버로부터 가져와 갱신한다
	 */
	public void updateLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> dataCallback) {
		Logger.d("LaunchingManager", "updateLaunchingInfo()");

		this.client.requestLaunchingInfo(new GamebaseDataCallback<LaunchingInfo>() {
			@Override
			public void onCallback(LaunchingInfo data, GamebaseException error) {
				// Only successful fetches replace the cache; on error the previous LaunchingInfo
				// and lastUpdateTime remain.
				if (error == null) {
					applyLaunchingInfo(data);
				}

				if (dataCallback != null) {
					dataCallback.onCallback(data, error);
				}
			}
		});
	}

	/**
	 * launchingInfo 를 갱신한다
	 */
	public void updateLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> dataCallback) {
		Logger.d("LaunchingManager", "updateLaunchingStatus()");

		GamebaseDataCallback<LaunchingStatus> statusCallback = new GamebaseDataCallback<LaunchingStatus>() {
			@Override
			public void onCallback(LaunchingStatus data, GamebaseException error) {
				if (error == null) {
					// A status fetched on demand goes through the same path as a polled one, so a
					// changed code triggers the same refresh and notification.
					onUpdate(data);
				}

				if (dataCallback != null) {
					dataCallback.onCallback(data, error);
				}
			}
		};

		this.client.requestLaunchingStatus(statusCallback);
	}

	/**
	 * 최신 LaunchingInfo 정보를 재조회할 필요가 있는지 판단한다
	 */
	public boolean needsUpdate() {
		if (this.launchingInfo == null) {
			return true;
		}

		// Example: minIntervalMillis 60000, a last update at 1000 and now 50000 give elapsed
		// 49000, which is not greater, so the cache is used; an elapsed time equal to the interval
		// also counts as fresh.
		final long elapsed = System.currentTimeMillis() - this.lastUpdateTime;

		return (elapsed > this.minIntervalMillis);
	}

	/**
	 * Resetting to 0 makes elapsed equal the current epoch time, so the next needsUpdate returns
	 * true whenever a cache exists, unless minIntervalMillis is larger than that.
	 */
	public void invalidateUpdateTime() {
		this.lastUpdateTime = 0;
	}

	/*
	 * Notifies to change lanchingInfo cache
	 */
	private void applyLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
		Logger.d("LaunchingManager", "onUpdateLaunchingInfo()");

		// notify to gamebase
		if (this.infoListener != null) {
			this.infoListener.onLaunchingInfoUpdate(launchingInfo);
		}

		if (this.launchingInfo == null) {
			this.launchingInfo = launchingInfo;
			this.lastUpdateTime = System.currentTimeMillis();
		} else {
			// currently no logic inside here

			this.launchingInfo = launchingInfo;
			this.lastUpdateTime = System.currentTimeMillis();
		}
	}

	/*
	 * Notifies to change lanchingStatus cache
	 */
	private void applyLaunchingStatus(@NonNull LaunchingStatus launchingStatus) {
		Logger.d("LaunchingManager", "onUpdateLaunchingStatus()");

		// Relies on onUpdate having returned early while launchingInfo is null; onUpdate is the
		// only caller of this method.
		final int oldCode = this.launchingInfo.getStatus().getCode();
		final int newCode = launchingStatus.getCode();

		// Every accepted status counts as a refresh and pushes back the point at which needsUpdate
		// turns true, even when the code is unchanged.
		this.lastUpdateTime = System.currentTimeMillis();

		if (oldCode != newCode) {
			// 기존 획득되어 있는 launchingInfo 를 최신 정보로 교체한다
			// 이렇게 함으로써 변경된 상태에 따라 launchingInfo 의 다른 필드도 변경될 수 있게 한다
			updateLaunchingInfo(null);

			// notify to gamebase
			statusListener.onUpdate(launchingStatus);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		Logger.d("LaunchingManager", "finalize()");
	}

	/**
	 * 스케줄러에 의해 주기적으로 폴링된다
	 */
	@Override
	public void onUpdate(final LaunchingStatus launchingStatus) {
		// Statuses that arrive before the first successful fetch are ignored.
		if (this.launchingInfo == null) {
			return;
		}

		applyLaunchingStatus(launchingStatus);
	}
}
