/*
 * Declares the account-transfer operations and one callback interface per operation, so results
 * come back through onSuccess or onError instead of as return values. Each onError also takes a
 * result argument of the success type, so a single callback shape covers both outcomes.
 */
package com.pridalio.android.gamebase.auth.transfer;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

public interface AuthTransferApi {
    void askTransferAccount(@NonNull String userId, @NonNull String accessToken, @NonNull final AskTransferCallback callback);

    interface AskTransferCallback {
        void onSuccess(TransferAccountInfo result);

        void onError(TransferAccountInfo result, GamebaseException error);

    }

    void issueTransferAccount(@NonNull String userId, @NonNull String accessToken, @NonNull final IssueTransferCallback callback);

    interface IssueTransferCallback {
        void onSuccess(TransferAccountInfo result);

        void onError(TransferAccountInfo result, GamebaseException error);
    }

    /**
     * 계정 이관 연장 관련 요청
     */
    void renewTransferAccount(@NonNull String userId, @NonNull String accessToken, @NonNull TransferAccountRenewConfiguration configuration, @NonNull RenewTransferCallback callback);

    interface RenewTransferCallback {
        void onSuccess(TransferAccountInfo result);

        void onError(TransferAccountInfo result, GamebaseException error);
    }

    /**
     * This is the only operation that takes account credentials instead of a user id and access
     * token, and the only one whose success result is an AuthToken.
     */
    void requestTransferAccountWithIdpLogin(@NonNull String accountId, @NonNull String accountPassword, @NonNull AuthProviderConfiguration authProvider, @NonNull final AuthCredential authCredential, @NonNull final IdpLoginTransferCallback callback);

    interface IdpLoginTransferCallback {
        void onSuccess(AuthToken result);

        void onError(AuthToken result, GamebaseException error);
    }
}
