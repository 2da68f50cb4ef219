/*
 * Turns an HTTP response from the push API into a result code, a message and an optional cause,
 * and exposes them through PushError and as JSON text. The constructor sets every field once. A
 * response that fails at the HTTP level becomes HTTP_ERROR with a message built from the response
 * and no cause. A body whose "header" object, or its isSuccessful, resultCode or resultMessage
 * entries, cannot be read becomes RESPONSE_PARSE_ERROR, with the JSONException kept as cause.
 * Otherwise the header values are copied unchanged.
 */
package com.pridalio.android.push.api;

import androidx.annotation.NonNull;

import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.util.ToStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse implements PushError {
    private static final String TAG = "ttic";

    private boolean successful;
    private int resultCode;
    private String resultMessage;
    private Throwable cause;

    public ApiResponse(@NonNull HttpResponse response) {
        if (response.isSuccessful()) {
            String body = response.getBody();
            try {
                JSONObject header = new JSONObject(body).getJSONObject("header");

                successful = header.getBoolean("isSuccessful");
                resultCode = header.getInt("resultCode");
                resultMessage = header.getString("resultMessage");
            } catch (JSONException e) {
                successful = false;
                resultCode = ResultCode.RESPONSE_PARSE_ERROR;
                resultMessage = e.getMessage();
                cause = e;
            }
        } else {
            successful = false;
            resultCode = ResultCode.HTTP_ERROR;
            resultMessage = ToStringUtils.httpErrorMessage(response);
        }
    }

    /**
     * Success is judged only by resultCode being SUCCESS, not by the header's isSuccessful flag,
     * so a header with isSuccessful true and resultCode 3 reports failure.
     */
    public boolean isSuccessful() {
        return resultCode == ResultCode.SUCCESS;
    }

    public boolean isFailure() {
        return !isSuccessful();
    }

    @ResultCode
    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public int getCode() {
        return resultCode;
    }

    @Override
    public String getMessage() {
        return resultMessage;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    public String toJsonString(final int indent) {
        try {
            JSONObject json = new JSONObject()
                    .put("isSuccessful", successful)
                    .put("code", resultCode)
                    .put("message", resultMessage)
                    .put("cause", cause);

            // An indent above zero pretty-prints with that many spaces per level; zero or a
            // negative value gives single-line output.
            return indent > 0 ? json.toString(indent) : json.toString();
        } catch (JSONException e) {
            return toFallbackString();
        }
    }

    public String toFallbackString() {
        return "{" +
                "\"isSuccessful\" : " + successful +
                ",\"code\" : " + resultCode +
                ",\"message\" : " + "\"" + resultMessage + "\"" +
                ", \"cause\" : " + cause +
                "}";
    }

    @Override
    public String toString() {
        return toJsonString(2);
    }
}
