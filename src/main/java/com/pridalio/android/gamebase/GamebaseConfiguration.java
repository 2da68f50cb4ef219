package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.ReleaseStage;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

/**
 * Provides various properties for the initialization of Gamebase.
 */
public class GamebaseConfiguration extends ValueObject {
    private final static String TAG = "GamebaseConfiguration";
    private static final String DEFAULT_SERVICE_ZONE = "real";
    /**
     * getServerApiVersion returns this value unless a Builder subclass changes mServerApiVersion.
     */
    private static final String DEFAULT_SERVER_API_VERSION = "v1.2.1";

    private final String mAppId;
    private final String mAppVersion;
    private String mFCMSenderId;
    private String mTencentAccessId;
    private String mTencentAccessKey;

    private String mStoreCode;
    private UIPopupConfiguration mUIPopupConfiguration;
    private String mDisplayLanguage;
    private String mGameEngine;
    private String mServerApiVersion;
    private String mZoneType;
    private String mPushType;

    /**
     * Fields are copied once here, the popup flags into a configuration of their own, so Builder
     * setters called later leave this object alone.
     */
    private GamebaseConfiguration(final Builder builder) {
        mAppId = builder.mAppId;
        mAppVersion = builder.mAppVersion;
        mStoreCode = builder.mStoreCode;
        mUIPopupConfiguration = new UIPopupConfiguration();
        mUIPopupConfiguration.enablePopup = builder.mUIPopupConfiguration.enablePopup;
        mUIPopupConfiguration.enableLaunchingStatusPopup = builder.mUIPopupConfiguration.enableLaunchingStatusPopup;
        mUIPopupConfiguration.enableBanPopup = builder.mUIPopupConfiguration.enableBanPopup;
        mDisplayLanguage = builder.mDisplayLanguage;
        mGameEngine = builder.mGameEngine;
        mServerApiVersion = builder.mServerApiVersion;
        mZoneType = builder.mZoneType;
        mPushType = builder.mPushType;
        mFCMSenderId = builder.mFCMSenderId;
        mTencentAccessId = builder.mTencentAccessId;
        mTencentAccessKey = builder.mTencentAccessKey;
    }

    /**
     * Returns the application ID.
     *
     * @return The application ID.
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * Returns the application version.
     *
     * @return The application version.
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Returns the stored store code.
     *
     * @return The store code
     */
    public String getStoreCode() {
        return mStoreCode;
    }

    /**
     * Returns the user interface popup configuration.
     *
     * @return The {@link UIPopupConfiguration}.
     */
    public UIPopupConfiguration getUIPopupConfiguration() {
        return mUIPopupConfiguration;
    }

    /**
     * Returns the display language code.
     *
     * @return The display language code.
     */
    public String getDisplayLanguageCode() {
        // A null or empty code falls back to LocaleUtil's language on every call, so the result
        // follows the locale at read time, not at build time.
        if (mDisplayLanguage == null || mDisplayLanguage.equals("")) {
            return com.pridalio.android.util.LocaleUtil.getLanguage();
        }

        return mDisplayLanguage;
    }

    String getGameEngine() {
        return mGameEngine;
    }

    /**
     * Returns the Gamebase server API version.
     *
     * @return The current Gamebase server API version.
     */
    @Deprecated
    public String getServerApiVersion() {
        return mServerApiVersion;
    }

    /**
     * Returns the service zone type.
     *
     * @return Service zone type.
     */
    @Deprecated
    public String getZoneType() {
        return mZoneType;
    }

    String getPushType() {
        return mPushType;
    }

    public static Builder newBuilder(final String appId, final String appVersion, final String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    @Deprecated
    public String getFCMSenderId() {
        return mFCMSenderId;
    }

    @Deprecated
    public String getTencentAccessId() {
        return mTencentAccessId;
    }

    @Deprecated
    public String getTencentAccessKey() {
        return mTencentAccessKey;
    }

    /**
     * The builder for {@link GamebaseConfiguration} class.
     */
    public static class Builder {
        private final String mAppId;
        private final String mAppVersion;

        /**
         * This default survives only with the deprecated two-argument constructor; the newBuilder
         * path overwrites it with its validated storeCode.
         */
        private String mStoreCode = "GG";
        private String mFCMSenderId;
        private String mTencentAccessId;
        private String mTencentAccessKey;
        private UIPopupConfiguration mUIPopupConfiguration = new UIPopupConfiguration();
        private String mDisplayLanguage;
        private String mGameEngine = "NATIVE";
        /**
         * These three are protected, so only Builder subclasses can change them; no public setter
         * exists for mServerApiVersion or mPushType.
         */
        protected String mServerApiVersion = DEFAULT_SERVER_API_VERSION;
        protected String mZoneType = DEFAULT_SERVICE_ZONE;
        protected String mPushType = "NONE";

        /**
         * Constructs the Builder of {@link GamebaseConfiguration}}.
         *
         * @param appId      The application ID.
         * @param appVersion The application version.
         */
        @Deprecated
        public Builder(final String appId, final String appVersion) {
            // All validation happens in the constructors; build() performs no checks.
            Validate.checkNotEmpty(appId, "AppId");
            Validate.checkNotEmpty(appVersion, "AppVersion");

            mAppId = appId;
            mAppVersion = appVersion;
        }

        /**
         * Protected, so outside code reaches it through newBuilder or a Builder subclass.
         */
        protected Builder(final String appId, final String appVersion, final String storeCode) {
            Validate.checkNotEmpty(appId, "AppId");
            Validate.checkNotEmpty(appVersion, "AppVersion");
            Validate.checkNotEmpty(storeCode, "StoreCode");

            mAppId = appId;
            mAppVersion = appVersion;
            mStoreCode = storeCode;
        }

        /**
         * Sets whether to use the default popup interface or not.
         *
         * @param value {@code true} to use the default popup interface. {@code false} to disable the popup interface.
         * @return The {@link Builder}.
         */
        public Builder enablePopup(final boolean value) {
            mUIPopupConfiguration.enablePopup = value;
            return this;
        }

        /**
         * Sets whether to use the launching status popup or not.
         *
         * @param value {@code true} to use the launching status popup. {@code false} to disable it.
         * @return The {@link Builder}.
         */
        public Builder enableLaunchingStatusPopup(final boolean value) {
            mUIPopupConfiguration.enableLaunchingStatusPopup = value;
            return this;
        }

        /**
         * Sets whether to use the ban popup or not.
         *
         * @param value {@code true} to use the ban popup. {@code false} to disable the ban popup.
         * @return The {@link Builder}.
         */
        public Builder enableBanPopup(final boolean value) {
            mUIPopupConfiguration.enableBanPopup = value;
            return this;
        }

        /**
         * Sets the display language code.
         * If not specified, default value is from
         * {@link com.pridalio.android.util.LocaleUtil#getLanguage()}.
         *
         * @param languageCode The display language code. (Eg. ko-KR, en-US)
         */
        public Builder setDisplayLanguageCode(final String languageCode) {
            // A null or empty code here makes getDisplayLanguageCode fall back to the locale
            // default.
            mDisplayLanguage = languageCode;
            return this;
        }

        /**
         * Each call returns a new configuration.
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }

        /**
         * Sets the service zone type.
         * If not specified, default value is "real".
         *
         * @param zoneType The service zone type.
         */
        @Deprecated
        public Builder setZoneType(final String zoneType) {
            // An undefined zone is logged and ignored, so mZoneType keeps its earlier value
            // ("real" by default) and the chain continues.
            if (ReleaseStage.isDefinedStage(zoneType) == false) {
                Logger.e(TAG, zoneType + " : is not 'Server Zone Type'. See " + ReleaseStage.class.getCanonicalName());
                return this;
            }
            mZoneType = zoneType;

            return this;
        }

        /**
         * Sets the store code.
         *
         * @param storeCode The store code.
         * @return The {@link Builder}.
         */
        @Deprecated
        public Builder setStoreCode(final String storeCode) {
            // Unlike the constructors, this setter does not check for an empty value, so null or
            // "" can replace a validated store code.
            mStoreCode = storeCode;
            return this;
        }

        @Deprecated
        public Builder setFCMSenderId(String senderId) {
            mFCMSenderId = senderId;
            return this;
        }

        @Deprecated
        public Builder setTencentAccessKey(String accessKey) {
            mTencentAccessKey = accessKey;
            return this;
        }

        @Deprecated
        public Builder setTencentAccessId(String accessId) {
            mTencentAccessId = accessId;
            return this;
        }
    }
}
