package com.pridalio.android.gamebase.auth.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * 토큰을 이용한 로그인 결과 콜백 인터페이스입니다.
 */
public interface TokenLoginCallback extends LoginCallback {
    /**
     * auth token login 중 발생한 이벤트를 받는 콜백입니다.
     *
     * @param authToken - 토큰을 사용하여 로그인한 결과 인증 토큰
     * @param provider  - provider 정보
     */
    void onTokenResult(@NonNull AuthToken authToken, @Nullable String provider);
}
