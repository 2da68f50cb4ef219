package com.pridalio.android.gamebase;

/**
 * PreferencesUtil를 사용할 때 키 문자열을 저장하기 위한 클래스입니다.
 *
 * <p>
 *     이 클래스에 저장되는 키 문자열 값을 이용하여 PreferencesUtil에 값을 저장합니다.
 */
final class PreferenceKeys {
    /* device key */
    public static final String DEVICE_KEY                           = "device_key";
    /* guest uuid */
    public static final String GUEST_UUID                           = "guest_uuid";

    /* 내부 리포팅 설정 정보 */
    public static final String INTERNAL_REPORT_CONFIGURATION        = "internal_report_configuration";

    /* 초기화 실패한 횟수 */
    public static final String INIT_FAILED_INITIALIZE_COUNT         = "init_failed_initialize_count";

    /* Gamebase 인증 Token 정보 */
    public static final String AUTH_GAMEBASE_TOKEN                  = "auth_gamebase_token";
    /* 마지막 접속 Provider */
    public static final String AUTH_LAST_LOGGED_IN_PROVIDER         = "auth_last_logged_in_provider";

    /* 자동 로그인용 사용자 ID */
    public static final String AUTH_LAST_LOGGED_IN_USER_ID          = "auth_last_logged_in_user_id";

    /* The last checked time of notice for launching status */
    public static final String LAUNCHING_LAST_CHECKED_NOTICE_TIME   = "launching_last_checked_notice_time";
}
