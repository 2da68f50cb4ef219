/*
 * Contract for deleting the member's gateway account. The outcome arrives later as a success with
 * no data, or as a failure with an exception.
 */
package com.pridalio.android.gamebase.auth.withdraw;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Deletes the member from the gateway.
 */
public interface WithdrawApi {
    void withdraw(String userId, String accessToken, WithdrawResultListener listener);

    interface WithdrawResultListener {
        void onWithdrawSuccess();

        void onWithdrawFailure(GamebaseException exception);
    }
}
