package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the result of an operation in IAP(In-App billing).
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class IapResult {
    /** 치명적 오류가 발생했습니다. */
    public static final int ERROR = 6;
    /** 성공합니다. */
    public static final int OK = 0;
    /** 사용자가 거래를 취소했습니다. */
    public static final int USER_CANCELED = 1;
    /** 결제 서비스를 실행할 수 없습니다. */
    public static final int SERVICE_UNAVAILABLE = 2;
    /** 결제 API를 사용할 수 없는 버전입니다. */
    public static final int BILLING_UNAVAILABLE = 3;
    /** 상품이 판매되고 있지 않습니다. */
    public static final int PRODUCT_UNAVAILABLE = 4;
    /** 개발자의 오류입니다. */
    public static final int DEVELOPER_ERROR = 5;
    /** 사용자가 상품을 이미 구매하였습니다. */
    public static final int PRODUCT_ALREADY_OWNED = 7;
    /** 사용자가 아직 상품을 구매하지 않았습니다. */
    public static final int PRODUCT_NOT_OWNED = 8;
    /** In-App UserId가 등록되지 않았습니다. */
    public static final int USER_ID_NOT_REGISTERED = 9;
    /** 정의되지 않은 오류입니다. */
    public static final int UNDEFINED_ERROR = 9999;

    /** 요청한 기능은 지원되지 않는 기능입니다. */
    public static final int FEATURE_NOT_SUPPORTED = -2;
    /** 서비스와 연결이 끊어졌습니다. */
    public static final int SERVICE_DISCONNECTED = -1;

    // Common Errors.
    /** 앱이 ACTIVE 상태가 아닙니다. */
    public static final int INACTIVATED_APP = 101;
    /** 네트워크 연결을 할 수 없습니다. */
    public static final int NETWORK_NOT_CONNECTED = 102;
    /** 결제 검증에 실패하였습니다. */
    public static final int VERIFY_PURCHASE_FAILED = 103;
    /** 이미 처리된 결제입니다. */
    public static final int PURCHASE_ALREADY_CONSUMED = 104;
    /** 이미 환불된 결제입니다. */
    public static final int PURCHASE_ALREADY_REFUNDED = 105;

    // Onestore Errors.
    /** 원스토어 서비스가 로그인되어 있지 않습니다. */
    public static final int ONESTORE_SERVICE_NOT_LOGGED_IN = 301;
    /** 원스토어 서비스가 업데이트되지 않았거나 설치되어 있지 않습니다. */
    public static final int ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED = 302;
    /** 비정상적인 결제 요청입니다. */
    public static final int ONESTORE_SECURITY_ERROR = 303;
    /** 결제 요청이 실패하였습니다. */
    public static final int ONESTORE_PURCHASE_FAILED = 304;

    // Redbean Errors.
    /** 레드빈 서비스가 로그인되어 있지 않습니다. */
    public static final int REDBEAN_NOT_LOGGED_IN = 401;
    /** 레드빈 서비스가 업데이트되지 않았거나 설치되어 있지 않습니다. */
    public static final int REDBEAN_NOT_UPDATED = 402;
    /** 레드빈 결제 요청이 실패하였습니다. */
    public static final int REDBEAN_PURCHASE_FAILED = 404;
    /** 레드빈 결제 콜백이 호출되지 않았습니다. */
    public static final int REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED = 405;


    // The message is whatever the caller passed and need not match getErrorDescription(code);
    // cause may be null.
    private final Throwable cause;
    private final String message;
    private final int code;

    public IapResult(final int code, @NonNull final String message, @Nullable final Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public IapResult(final int code, @NonNull final String message) {
        this(code, message, null);
    }

    // The message is derived from the code, e.g. new IapResult(4) gets "Requested product is not
    // available." and an unmapped code gets "Unknown error.".
    public IapResult(final int code) {
        this(code, getErrorDescription(code), null);
    }

    /**
     * Returns the result-code represented by this object
     * @return the result-code of this operation.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the human-readable message for this object.
     * @return the error message of this operation.
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    /**
     * Returns true if this object is constructed with SUCCESS code
     * otherwise false.
     * @return true if the result-code is {@link IapResult#OK}, false otherwise.
     */
    public boolean isSuccess() {
        // Only OK (0) counts as success; every other code, including the negative ones, is a
        // failure.
        return code == IapResult.OK;
    }

    /**
     * Returns true if this object is constructed with failed response code
     * otherwise false.
     * @return false if the result-code is {@link IapResult#OK}, true otherwise.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    @NonNull
    public JSONObject toJsonObject() throws JSONException {
        // putOpt omits null values, so the "cause" key is absent when there is no cause, while
        // "code" is always written.
        return new JSONObject()
                .putOpt("code", code)
                .putOpt("message", message)
                .putOpt("cause", cause);
    }

    @Nullable
    public String toJsonString() {
        try {
            return toJsonObject().toString();
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(2);
        } catch (final JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "IapResult: " + toJsonPrettyString();
    }

    // Keeps code OK but replaces the default "Success." text with the caller's message.
    public static IapResult newSuccess(@NonNull final String message) {
        return new IapResult(IapResult.OK, message);
    }

    public static IapResult newSuccess() {
        return new IapResult(IapResult.OK, getErrorDescription(IapResult.OK));
    }

    // Codes are grouped by range: negatives for connection and feature states, 0 to 9 and 9999
    // general, 1xx common, 3xx OneStore and 4xx Redbean. A new constant needs its own case here,
    // or its text falls through to the default.
    public static String getErrorDescription(final int code) {
        switch (code) {
            case ERROR:
                return "Fatal error during the API action.";
            case OK:
                return "Success.";
            case USER_CANCELED:
                return "User canceled.";
            case SERVICE_UNAVAILABLE:
                return "Network connection is down.";
            case BILLING_UNAVAILABLE:
                return "API version is not supported for the type requested.";
            case PRODUCT_UNAVAILABLE:
                return "Requested product is not available.";
            case DEVELOPER_ERROR:
                return "Developer error.";
            case PRODUCT_ALREADY_OWNED:
                return "Failure to purchase since product is already owned.";
            case PRODUCT_NOT_OWNED:
                return "Failure to consume since product is not owned.";
            case USER_ID_NOT_REGISTERED:
                return "User ID is not registered.";
            case UNDEFINED_ERROR:
                return "Undefined error.";

            case FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported.";
            case SERVICE_DISCONNECTED:
                return "Store service is not connected.";

            // Common Errors.
            case INACTIVATED_APP:
                return "App is not active.";
            case NETWORK_NOT_CONNECTED:
                return "Network not connected.";
            case VERIFY_PURCHASE_FAILED:
                return "Failure to verify purchase.";
            case PURCHASE_ALREADY_CONSUMED:
                return "Purchase already consumed.";
            case PURCHASE_ALREADY_REFUNDED:
                return "Purchase already refunded.";

            // Onestore Errors.
            case ONESTORE_SERVICE_NOT_LOGGED_IN:
                return "OneStore service is not logged in.";
            case ONESTORE_SERVICE_NOT_UPDATED_OR_INSTALLED:
                return "OneStore service is not updated or installed.";
            case ONESTORE_SECURITY_ERROR:
                return "Abnormal purchase request.";
            case ONESTORE_PURCHASE_FAILED:
                return "Purchase request failed.";

            // Redbean Errors.
            case REDBEAN_NOT_LOGGED_IN:
                return "Redbean service is not logged in.";
            case REDBEAN_NOT_UPDATED:
                return "Redbean service is not updated or installed.";
            case REDBEAN_PURCHASE_FAILED:
                return "Redbean purchase failed.";
            case REDBEAN_PURCHASE_CALLBACK_NOT_ARRIVED:
                return "Redbean purchase callback not arrived.";
            // Any code without a case, including out-of-range values, gets this text, which is
            // also what the single-code constructors then use as message.
            default:
                return "Unknown error.";
        }
    }
}
