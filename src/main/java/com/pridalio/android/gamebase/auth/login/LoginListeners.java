package com.pridalio.android.gamebase.auth.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

import java.util.Map;

/**
 * Login requests sent to the Gamebase server. Each method reports its outcome only through the
 * listener it is given.
 */
public interface LoginListeners {
    /**
     * 토큰 기반 로그인을 요청합니다.
     * 로그인 성공/실패 결과를 받을 수 있습니다.
     *
     * @param providerName 로그인할 provider 이름
     * @param accessToken  Access Token
     * @param parameters   로그인 시 전달할 추가 파라미터
     * @param listener     로그인 결과를 받기 위한 콜백 리스너 입니다.
     */
    void loginWithToken(final @NonNull String providerName,
                             final @NonNull String accessToken,
                             final @Nullable Map<String, Object> parameters,
                             final @NonNull TokenResultListener listener);

    /**
     * IdP 기반 로그인을 요청합니다.
     * 로그인 성공/실패 결과를 받을 수 있습니다.
     *
     * @param authProviderConfiguration IDP configuration
     * @param authProviderCredential    사용자 인증 정보
     * @param listener                  로그인 결과를 받기 위한 콜백 리스너 입니다.
     */
    void loginWithIdpCredential(final @NonNull AuthProviderConfiguration authProviderConfiguration,
                                final @NonNull AuthCredential authProviderCredential,
                                final @NonNull IdpResultListener listener);

    /**
     * Result of an IdP credential login. On failure the token may be null when the response body
     * could not be parsed.
     */
    interface IdpResultListener {
        /**
         * IdP 기반 로그인 성공 콜백 입니다.
         */
        void onSuccess(final AuthToken authToken);

        /**
         * IdP 기반 로그인 실패 콜백 입니다.
         * 에러 정보를 리턴합니다.
         */
        void onFailure(final AuthToken authToken, final GamebaseException exception);
    }

    /**
     * Result of a token login. On failure the two flags tell the caller which stored login state
     * to clear, and the token may be null.
     */
    interface TokenResultListener {
        /**
         * 토큰 기반 로그인 성공 콜백 입니다.
         *
         * @param authToken 로그인에 성공한 인증 토큰
         */
        void onSuccess(final AuthToken authToken);

        /**
         * 토큰 기반 로그인 실패 콜백 입니다.
         * 에러 정보를 리턴합니다.
         *
         * @param authToken             에러 발생 시 인증 토큰
         * @param exception             발생된 에러 정보
         * @param resetAuthToken        auth token을 삭제할 것인지 여부
         * @param resetLastLoggedInProvider 마지막 로그인한 provider 정보를 삭제할 것인지 여부
         */
        void onFailure(final AuthToken authToken, final GamebaseException exception, final boolean resetAuthToken, final boolean resetLastLoggedInProvider);
    }
}
