/*
 * Sends push-token register, query and unregister requests over HTTP and reports each outcome to
 * an ApiCallback. Each send overload builds its URL on the caller's thread from the appKey, the
 * request and the service zone. It then hands the blocking HTTP call to this instance's single
 * background thread, so requests run one at a time in the order they were made. Server rejections,
 * IO errors and, for query, JSON errors become ToastPushException failures, and each is first
 * recorded through logError.
 */
package com.pridalio.android.push.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServerUrl;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.http.DefaultHttpRequest;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.ttia.RegisterRequest;
import com.pridalio.android.push.ttia.UnregisterRequest;
import com.pridalio.android.push.concurrent.NamedExecutor;
import com.pridalio.android.util.Json;
import com.pridalio.android.util.UiThreadHelper;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버와 통신을 통해 토큰을 등록/삭제/조회 등의 동작을 수행하는 API 클래스이다.
 */
public class ApiClient {
    private static final String TAG = "ttie";

    /**
     * The context is stored as given, for the client's whole lifetime, and is used for every URL
     * resolution and audit log entry.
     */
    private Context context;
    /**
     * A single daemon thread from NamedExecutor that all three send overloads share, so their HTTP
     * calls never overlap within one client.
     */
    private Executor executor;
    /**
     * Set once at construction and passed to every PushUrls builder, so one client always targets
     * one zone.
     */
    private ServiceZone serviceZone;

    public ApiClient(@NonNull Context context) {
        // Defaults to ServiceZone.REAL.
        this(context, ServiceZone.REAL);
    }

    public ApiClient(@NonNull Context context, @NonNull ServiceZone serviceZone) {
        this.context = context;
        this.serviceZone = serviceZone;
        // Each ApiClient builds its own named executor, so separate instances do not share one.
        this.executor = new NamedExecutor("push-api").getExecutor();
    }

    /**
     * 토큰을 등록한다.
     *
     * @param appKey   등록을 진행할 토큰의 appKey
     * @param request  토큰 등록 요청 객체
     * @param callback 요청 결과를 받을 콜백
     */
    public void send(@NonNull final String appKey, @NonNull final RegisterRequest request,
                     @NonNull final ApiCallback<String> callback) {
        // An empty appKey makes this throw IllegalArgumentException on the caller's thread before
        // any callback runs.
        final String url = ServerUrl.resolve(context, PushUrls.registerUrl(appKey, serviceZone));
        final JSONObject json = request.toJson();
        // When toJson returns null, no request is sent. The failure is posted to the UI thread
        // with REQUEST_JSON_ERROR.
        if (json == null) {
            // Logged on the caller's thread before the failure is posted to the UI thread.
            logError("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                    "Fail to create request json for registration");
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new ToastPushException(ResultCode.REQUEST_JSON_ERROR,
                            "fail to create request json for registration"));
                }
            });
            return;
        }

        // Both debug lines run on the caller's thread before the request is queued. The second one
        // prints the whole request body.
        PushLog.d(TAG, "register,url=" + url);
        PushLog.d(TAG, "register,request=" + new Json(json).toJsonPrettyString());

        // The callbacks below run on the executor thread, not the UI thread, unlike the JSON
        // failure above.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // HttpClient.execute blocks this executor thread until a response or an
                    // IOException arrives. The body is the JSON built on the caller's thread,
                    // serialized here.
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("POST")
                            .setUrl(url)
                            .setBody(json.toString())
                            .build());
                    ApiResponse apiResponse = new ApiResponse(response);
                    // Success needs both an HTTP success and a header resultCode of 0. A body that
                    // fails to parse reaches the callback as RESPONSE_PARSE_ERROR.
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(TAG, "register,response=" + response.getBody());
                        // Reports the token that was sent, not anything from the response body.
                        callback.onSuccess(request.getToken());
                    } else {
                        // responseStr is null, so the server's reply reaches the audit log only as
                        // the result message appended to errorMsg.
                        logError("REGISTER", request.getPushType(), request.getToken(), url, request.toString(),
                                null, "Failed to register with push server : " + apiResponse.getResultMessage());
                        callback.onFailure(new ToastPushException(apiResponse));
                    }
                } catch (IOException e) {
                    // Only IOException is caught here, and it becomes IO_ERROR.
                    logError("REGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                            "Failed to register with push server, caused by IOException", e);
                    callback.onFailure(new ToastPushException(ResultCode.IO_ERROR, e));
                }
            }
        });
    }

    /**
     * 토큰이 등록되어 있는지 조회한다.
     *
     * @param appKey   조회를 진행할 토큰의 appKey
     * @param request  토큰 조회 요청 객체
     * @param callback 요청 결과를 받을 콜백
     */
    public void send(@NonNull final String appKey, @NonNull final TokenInfoRequest request,
                     @NonNull final ApiCallback<TokenInfo> callback) {
        // An empty appKey, token or pushType throws here, before any work is queued.
        final String url = ServerUrl.resolve(context,
                PushUrls.queryUrl(appKey, request.getToken(), request.getPushType(), serviceZone));
        PushLog.d(TAG, "query,url=" + url);

        // Query shares the single thread with register and unregister. A query made right after a
        // register therefore reaches the server only after that register and its callback have
        // finished.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // GET and DELETE carry no body, but the Content-Type header is sent anyway.
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("GET")
                            .setUrl(url)
                            .build());
                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(TAG, "query,response=" + response.getBody());
                        // The body is parsed a second time for its "token" object. A body without
                        // one gives JSON_ERROR.
                        JSONObject body = new JSONObject(response.getBody());
                        TokenInfo tokenInfo = new TokenInfo(body.getJSONObject("token"));
                        callback.onSuccess(tokenInfo);
                    } else {
                        logError("QUERY", request.getPushType(), request.getToken(), url, request.toString(), null,
                                "Failed to query to push server : " + apiResponse.getResultMessage());
                        callback.onFailure(new ToastPushException(apiResponse));
                    }
                } catch (IOException e) {
                    logError("QUERY", request.getPushType(), request.getToken(), url, request.toString(), null,
                            "Failed to query to push server, caused by IOException", e);
                    callback.onFailure(new ToastPushException(ResultCode.IO_ERROR, e));
                } catch (JSONException e) {
                    logError("QUERY", request.getPushType(), request.getToken(), url, request.toString(), null,
                            "Failed to query to push server, caused by JSONException", e);
                    callback.onFailure(new ToastPushException(ResultCode.JSON_ERROR, e));
                }
            }
        });
    }

    /**
     * 토큰을 삭제한다.
     *
     * @param appKey   삭제할 토큰이 등록된 appKey
     * @param request  토큰 삭제 요청 객체
     * @param callback 요청 결과를 받을 콜백
     */
    public void send(@NonNull final String appKey, @NonNull final UnregisterRequest request,
                     @NonNull final ApiCallback<String> callback) {
        // As with query, empty arguments throw before anything is queued. The URL equals the query
        // URL, and the DELETE method marks the removal.
        final String url = ServerUrl.resolve(context,
                PushUrls.unregisterUrl(appKey, request.getToken(), request.getPushType(), serviceZone));
        PushLog.d(TAG, "unregister,url=" + url);

        // Runs on the same single thread, so an unregister made right after a register starts only
        // once the register's callback has returned.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = HttpClient.execute(DefaultHttpRequest.newBuilder()
                            .addHeader("Content-Type", "application/json")
                            .setMethod("DELETE")
                            .setUrl(url)
                            .build());
                    ApiResponse apiResponse = new ApiResponse(response);
                    if (apiResponse.isSuccessful()) {
                        PushLog.d(TAG, "unregister,response=" + response.getBody());
                        // Like register, this reports the token that was sent on success.
                        callback.onSuccess(request.getToken());
                    } else {
                        logError("UNREGISTER", request.getPushType(), request.getToken(), url, request.toString(),
                                null, "Failed to unregister with push server : " + apiResponse.getResultMessage());
                        callback.onFailure(new ToastPushException(apiResponse));
                    }
                } catch (IOException e) {
                    logError("UNREGISTER", request.getPushType(), request.getToken(), url, request.toString(), null,
                            "Failed to unregister with push server, caused by IOException", e);
                    callback.onFailure(new ToastPushException(ResultCode.IO_ERROR, e));
                }
            }
        });
    }

    /**
     * Overload with no throwable, used for server rejections and for the register JSON-build
     * failure.
     */
    private void logError(@NonNull String actionType, @NonNull String pushType, @Nullable String token,
                          @NonNull String url, @NonNull String requestStr, @Nullable String responseStr,
                          @NonNull String errorMsg) {
        logError(actionType, pushType, token, url, requestStr, responseStr, errorMsg, null);
    }

    /**
     * Every call site in this class passes null for responseStr. The call runs on whichever thread
     * found the failure: the caller's thread for the JSON-build case and the executor thread
     * otherwise.
     */
    private void logError(@NonNull String actionType, @NonNull String pushType, @Nullable String token,
                          @NonNull String url, @NonNull String requestStr, @Nullable String responseStr,
                          @NonNull String errorMsg, @Nullable Throwable t) {
        // Every failure goes to the audit logger with the current SDK user ID and the full request
        // text, token included.
        PushAuditLogger.logErrorWithRequest(context, actionType, pushType, ToastSdk.getUserId(), token, url,
                requestStr, responseStr, errorMsg, t);
    }
}
