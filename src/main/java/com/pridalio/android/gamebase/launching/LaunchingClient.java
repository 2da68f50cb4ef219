/*
 * Sends the launching-info and launching-status requests over the shared GamebaseWebSocket and
 * turns each ApiResponse into a typed result for a GamebaseDataCallback. Both request methods
 * build their request from the optional LaunchingNoticeHandler config plus the app id and server
 * API version from GamebaseSystemInfo. Both then parse the response JSON as a LaunchingInfo. On
 * success the callback gets the parsed value and a null error; otherwise it gets a null value and
 * either the transport error unchanged or an exception built by ApiResponse.createException.
 */
package com.pridalio.android.gamebase.launching;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.request.GetLaunchingRequest;
import com.pridalio.android.gamebase.launching.request.GetLaunchingStatusRequest;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.response.ApiResponse;
import com.pridalio.android.gamebase.response.HeartbeatCallback;

public final class LaunchingClient {
	/**
	 * Optional; each request reads it when it is sent, so a config set later affects only requests
	 * sent after that.
	 */
	private LaunchingNoticeHandler config;

	public void setConfig(@NonNull LaunchingNoticeHandler config) {
		this.config = config;
	}

	/**
	 * 런칭 통합 정보를 요청한다.
	 *
	 * @param dataCallback 콜백
	 */
	public void requestLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> dataCallback) {
		Logger.d("LaunchingClient", "requestGetLaunching()");

		HeartbeatCallback callback = new HeartbeatCallback() {
			@Override
			public void onResponse(@NonNull InitStep step,
								   @Nullable ApiResponse response, @Nullable GamebaseException error) {
				// A transport-level error short-circuits: the response is not inspected and the
				// error is forwarded as is.
				if (error != null) {
					if (dataCallback != null) {
						dataCallback.onCallback(null, error);
					}
					return;
				}

				GamebaseException tcgbError = null;
				LaunchingInfo result = null;

				Validate.checkNotNull(response, "response");
				if (response.isSuccessful()) {
					Logger.v("LaunchingClient", "Request getLaunching successful.");
					result = ValueObject.fromJson(response.getJson(), LaunchingInfo.class);
				} else {
					Logger.v("LaunchingClient", "Request getLaunching failed (" + response.getJson() + ")");
					// The operation name getLaunching is passed as the 'what' argument that
					// createException folds into the client error code.
					tcgbError = response.createException(LaunchingClient.class.getName(), "getLaunching");
				}

				if (dataCallback != null) {
					dataCallback.onCallback(result, tcgbError);
				}
			}
		};

		// With no config, the request gets a null server URL, a zero timeout and a null extra
		// parameter.
		String gameServerUrl = (config != null) ? config.getGameServerUrl() : null;
		long requestTimeoutMs = (config != null) ? config.getRequestTimeoutMs() : 0;

		GetLaunchingRequest request = new GetLaunchingRequest(
				gameServerUrl, requestTimeoutMs,
				GamebaseSystemInfo.getInstance().getServerApiVersion(),
				GamebaseSystemInfo.getInstance().getAppId(),
				(config != null) ? config.getExtraParameter() : null);
		GamebaseWebSocket.getInstance().request(request, callback);
	}

	/**
	 * 런칭 상태 정보를 요청한다.
	 *
	 * @param dataCallback 콜백
	 */
	public void requestLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> dataCallback) {
		Logger.d("LaunchingClient", "requestGetLaunchingStatus()");

		HeartbeatCallback callback = new HeartbeatCallback() {
			@Override
			public void onResponse(@NonNull InitStep step,
								   @Nullable ApiResponse response, @Nullable GamebaseException error) {
				GamebaseException tcgbError = null;
				LaunchingStatus result = null;

				if (error == null) {
					Validate.checkNotNull(response, "response");
					if (response.isSuccessful()) {
						Logger.v("LaunchingClient", "Request getLaunchingStatus successful.");
						// The status request answers with the full launching-info shape, so the
						// whole object is parsed and only its status is kept.
						LaunchingInfo launchingInfo = ValueObject.fromJson(response.getJson(), LaunchingInfo.class);
						result = launchingInfo.getStatus();
					} else {
						Logger.v("LaunchingClient", "Request getLaunchingStatus failed (" + response.getJson() + ")");
						tcgbError = response.createException(LaunchingClient.class.getName(), "getLaunchingStatus");
					}
				} else {
					// Unlike requestLaunchingInfo, a transport error falls through to the single
					// callback call below instead of returning early; the caller sees the same
					// outcome.
					tcgbError = error;
				}

				if (dataCallback != null) {
					dataCallback.onCallback(result, tcgbError);
				}
			}
		};

		String gameServerUrl = (config != null) ? config.getGameServerUrl() : null;
		long requestTimeoutMs = (config != null) ? config.getRequestTimeoutMs() : 0;

		GetLaunchingStatusRequest request = new GetLaunchingStatusRequest(gameServerUrl, requestTimeoutMs,
				GamebaseSystemInfo.getInstance().getServerApiVersion(),
				GamebaseSystemInfo.getInstance().getAppId(),
				(config != null) ? config.getExtraParameter() : null);

		GamebaseWebSocket.getInstance().request(request, callback);
	}
}
