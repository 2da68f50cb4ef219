/*
 * Immutable choices for renewing a transfer account: a mode, a target, and an optional account id
 * and password.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How to renew the transfer account. In MANUAL mode the game gives the password (and the id,
 * for ID_PASSWORD); in AUTO mode the gateway makes them.
 */
public final class TransferAccountRenewConfiguration extends ValueObject {
    private final RenewalModeType renewalModeType;
    private final RenewalTargetType renewalTargetType;
    private final String accountId;
    private final String accountPassword;

    /**
     * All four values are stored as given, with no cross-checks. Matching the nullable id and
     * password to the chosen mode and target is up to whoever builds this object.
     */
    public TransferAccountRenewConfiguration(RenewalModeType renewalModeType, RenewalTargetType renewalTargetType,
                                             @Nullable String accountId, @Nullable String accountPassword) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    @Nullable
    public String getAccountId() {
        return accountId;
    }

    @Nullable
    public String getAccountPassword() {
        return accountPassword;
    }
}
