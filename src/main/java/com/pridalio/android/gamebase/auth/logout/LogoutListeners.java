package com.pridalio.android.gamebase.auth.logout;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * 로그아웃을 요청하고 그 결과를 받기 위한 인터페이스입니다.
 */
public interface LogoutListeners {

    /**
     * auth logout을 요청합니다.
     *
     * @param userId      게임베이스 발급 유저 아이디
     * @param accessToken 게임베이스 발급 유저 엑세스 토큰
     * @param callback    로그아웃 결과를 받기 위한 콜백 리스너 입니다. {@link LogoutResultListener}
     */
    public void logout(final @NonNull String userId,
                       final @NonNull String accessToken,
                       final @NonNull LogoutResultListener callback);

    /**
     * Receives one logout result: success carries no data, and failure carries the error.
     */
    interface LogoutResultListener {
        /**
         * logout 성공 후 결과를 리턴합니다.
         */
        void onLogoutSuccess();

        /**
         * logout 실패시 {@link GamebaseException} 를 리턴합니다.
         *
         * @param error auth logout 실패시 발생하는 에러입니다.
         */
        void onLogoutFailure(final GamebaseException error);
    }
}
