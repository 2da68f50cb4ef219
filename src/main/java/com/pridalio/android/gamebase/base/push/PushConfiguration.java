/*
 * Holds a user's push settings: whether push is on, the two ad agreement flags and an optional
 * display language code.
 */
package com.pridalio.android.gamebase.base.push;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

public class PushConfiguration extends ValueObject {

    public boolean pushEnabled;
    public boolean adAgreement;
    public boolean adAgreementNight;
    @Nullable
    public String displayLanguageCode;

    /**
     * Only this class can create an instance without arguments; such an instance keeps false flags
     * and a null language code.
     */
    private PushConfiguration() {}

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        initialize(pushEnabled, adAgreement, adAgreementNight, null);
    }

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
        initialize(pushEnabled, adAgreement, adAgreementNight, displayLanguageCode);
    }

    /**
     * Both public constructors fill the fields through here, and the three-flag constructor passes
     * null for the language code.
     */
    void initialize(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, @Nullable String displayLanguageCode) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
        this.displayLanguageCode = displayLanguageCode;
    }
}
