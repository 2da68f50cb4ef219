/*
 * Parses one server response envelope into immutable fields: a required header with success flag,
 * result code and message, plus an optional trace error, auth policy, transaction id, server push
 * block, result string, popup, transfer and error extras. Invalid JSON, or a missing header,
 * isSuccessful, resultCode or resultMessage, makes the constructor throw JSONException. Every
 * optional part falls back to null, false or an empty object when it is absent or malformed.
 * createException turns a failed response into a client GamebaseException that carries the
 * server's code and message. The auth-policy helpers apply fixed defaults when the policy or its
 * keys are missing.
 */
package com.pridalio.android.gamebase.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
	public static final String KEY_AUTH_POLICY = "authPolicy";
	public static final String KEY_RESET_LAST_LOGGED_IN_PROVIDER = "resetLastLoggedInProvider";
	public static final String KEY_RESET_AUTH_TOKEN = "resetAuthToken";
	public static final String KEY_TRACE_ERROR = "traceError";

	public static final String KEY_THROW_POINT = "throwPoint";
	public static final String KEY_RESULT_CODE = "resultCode";
	public static final String KEY_RESULT_MESSAGE = "resultMessage";
	public static final String KEY_PRODUCT_ID = "productId";

	public static final String KEY_TRANSACTION_ID = "transactionId";
	public static final String KEY_ERROR_EXTRAS = "errorExtras";

	public static final boolean ALWAYS_TRUE = true;
	public static final boolean ALWAYS_FALSE = false;

	private final String rawJson;
	private final boolean successful;
	private final int resultCode;
	private final String resultMessage;
	private final Map<String, Object> traceError;
	private final String transactionId;
	/**
	 * True only when a complete serverPush block was parsed.
	 */
	private final boolean hasServerPush;
	private final String serverPushType;
	private final String serverPushVersion;
	private final String serverPushStamp;
	private final boolean serverPushDisconnect;
	private final boolean serverPushStopHeartbeat;
	private final boolean serverPushPopup;
	private final boolean serverPushLogout;
	private final String result;
	private final Map<String, Object> popup;
	private final Map<String, Object> transfer;
	private final JSONObject errorExtras;
	private final Map<String, Object> authPolicy;

	public ApiResponse(@NonNull String responseJson) throws JSONException {
		JSONObject json = new JSONObject(responseJson);
		JSONObject header = json.getJSONObject("header");

		successful = header.getBoolean("isSuccessful");
		resultCode = header.getInt("resultCode");
		resultMessage = header.getString("resultMessage");

		// Optional: any failure, including a missing traceError object, leaves the field null, and
		// createException relies on that null to detect a missing trace.
		Map<String, Object> traceError = null;
		try {
			traceError = JsonUtil.toMap(header.getJSONObject(KEY_TRACE_ERROR));
		} catch (Exception ex) {
			// ignore
		} finally {
			this.traceError = traceError;
		}

		Map<String, Object> authPolicy = null;
		try {
			authPolicy = JsonUtil.toMap(header.getJSONObject(KEY_AUTH_POLICY));
		} catch (Exception ex) {
			// ignore
		} finally {
			this.authPolicy = authPolicy;
		}

		rawJson = responseJson;

		String transactionId;
		try {
			// A missing transactionId yields null instead of an exception.
			transactionId = header.getString("transactionId");
		} catch (JSONException ex) {
			transactionId = null;
		}
		this.transactionId = transactionId;

		// Parse serverPush field
		String serverPushType = null, serverPushVersion = null, serverPushStamp = null;
		boolean serverPushDisconnect = false, serverPushStopHeartbeat = false, serverPushPopup = false, serverPushLogout = false;
		boolean hasServerPush = false;

		// The server push block is all-or-nothing: all seven fields must be present with the right
		// types before hasServerPush becomes true.
		try {
			//noinspection ConstantConditions
			if (ALWAYS_TRUE) {
				final JSONObject serverPush = header.getJSONObject("serverPush");

				serverPushType = serverPush.getString("type");
				serverPushVersion = serverPush.getString("version");
				serverPushStamp = serverPush.getString("stamp");
				serverPushDisconnect = serverPush.getBoolean("disconnect");
				serverPushStopHeartbeat = serverPush.getBoolean("stopHeartbeat");
				serverPushPopup = serverPush.getBoolean("popup");
				// Example: a block without logout throws here after type, version and stamp were
				// read; the catch below resets them all, and hasServerPush stays false.
				serverPushLogout = serverPush.getBoolean("logout");

				hasServerPush = true;
			}
		} catch (JSONException ex) {
			// a partially parsed serverPush is discarded
			serverPushType = null;
			serverPushVersion = null;
			serverPushStamp = null;
			serverPushDisconnect = false;
			serverPushStopHeartbeat = false;
			serverPushPopup = false;
			serverPushLogout = false;
		} finally {
			this.serverPushType = serverPushType;
			this.serverPushVersion = serverPushVersion;
			this.serverPushStamp = serverPushStamp;
			this.serverPushDisconnect = serverPushDisconnect;
			this.serverPushStopHeartbeat = serverPushStopHeartbeat;
			this.serverPushPopup = serverPushPopup;
			this.serverPushLogout = serverPushLogout;
			this.hasServerPush = hasServerPush;
		}

		String result = null;
		try {
			result = json.getString("result");
		} catch (Exception ex) {
			///ignore
		} finally {
			this.result = result;
		}

		Map<String, Object> popup = null;
		try {
			popup = JsonUtil.toMap(json.getJSONObject("popup"));
		} catch (Exception ex) {
			/// ignore
		} finally {
			this.popup = popup;
		}

		Map<String, Object> transfer = null;
		try {
			transfer = JsonUtil.toMap(json.getJSONObject("transfer"));
		} catch (Exception ex) {
			/// ignore
		} finally {
			this.transfer = transfer;
		}

		// Starts as an empty object, so getErrorExtras never returns null, as its @NonNull
		// annotation states.
		JSONObject errorExtras = new JSONObject();
		try {
			errorExtras = json.getJSONObject("errorExtras");
		} catch (Exception ex) {
			/// ignore
		} finally {
			this.errorExtras = errorExtras;
		}
	}

	public GamebaseException createException(@NonNull String where, @Nullable String what) {
		return createException(where, what, null);
	}

	@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
	public GamebaseException createException(@NonNull String where, @Nullable String what,
			@Nullable Throwable cause) {
		String productId;
		try {
			// When traceError is null the get throws NullPointerException and the placeholder id
			// is used; a trace without productId gives null instead.
			productId = (String) getTraceError().get(KEY_PRODUCT_ID);
		} catch (NullPointerException ex) {
			productId = "TraceErrorNotExist";
		}

		final int resultCode = getResultCode();
		// A null operation name becomes an empty string before it is folded into the client error
		// code.
		what = ((what != null) ? what : "");

		// The server's product id, code and message form an inner exception, which is passed to
		// GamebaseError.newError along with where and the derived client code.
		final GamebaseException apiException = new GamebaseException(productId, resultCode,
				getResultMessage(), cause);
		final GamebaseException tcgbError = GamebaseError.newError(where,
				GamebaseError.newClientErrorCode(resultCode, what), apiException);

		final Map<String, Object> extras = new HashMap<>();

		// Put transactionId to extras
		extras.put("transactionId", getTransactionId());

		// Put errorExtras to extras
		final JSONObject json = getErrorExtras();
		if (json != null) {
			Iterator<String> keys = json.keys();

			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject obj;

				try {
					// Only entries whose value is a JSON object are copied, as serialized text;
					// other values throw here and are skipped. Example: {"a":{"x":1},"b":5} copies
					// a as {"x":1} and drops b.
					obj = json.getJSONObject(key);
					if (obj != null) {
						extras.put(key, obj.toString());
					}
				} catch (JSONException ex) {
					// ignore
				}
			}
		}

		tcgbError.putExtras(extras);

		return tcgbError;
	}

	public String getJson() {
		return rawJson;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public Map<String, Object> getTraceError() {
		return traceError;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public boolean isServerPushed() {
		return hasServerPush;
	}

	public String getServerPushType() {
		return serverPushType;
	}

	public String getServerPushVersion() {
		return serverPushVersion;
	}

	public String getServerPushStamp() {
		return serverPushStamp;
	}

	public boolean isServerPushDisconnect() {
		return serverPushDisconnect;
	}

	public boolean isServerPushStopHeartbeat() {
		return serverPushStopHeartbeat;
	}

	public boolean isServerPushPopup() {
		return serverPushPopup;
	}

	public boolean isServerPushLogout() {
		return serverPushLogout;
	}

	public String getResult() {
		return result;
	}

	public Map<String, Object> getPopup() {
		return popup;
	}

	public Map<String, Object> getTransfer() {
		return transfer;
	}

	@NonNull
	public JSONObject getErrorExtras() {
		return errorExtras;
	}

	public Map<String, Object> getAuthPolicy() {
		return authPolicy;
	}

	public boolean isResetAuthToken() {
		if (authPolicy == null) {
			return true;
		}

		// Defaults to true when there is no policy or no resetAuthToken key; a value that is
		// present must be a Boolean for the unboxing cast.
		return authPolicy.containsKey(KEY_RESET_AUTH_TOKEN) ?
				(boolean) authPolicy.get(KEY_RESET_AUTH_TOKEN) : true;
	}

	public boolean isResetLastLoggedInProvider() {
		if (authPolicy == null) {
			return false;
		}

		// Unlike isResetAuthToken, the default here is false for both a missing policy and a
		// missing key.
		return authPolicy.containsKey(KEY_RESET_LAST_LOGGED_IN_PROVIDER) ?
				(boolean) authPolicy.get(KEY_RESET_LAST_LOGGED_IN_PROVIDER) : false;
	}

	@Override
	public String toString() {
		// Returns the raw response text unchanged, the same as getJson.
		return rawJson;
	}
}
