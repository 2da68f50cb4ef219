/*
 * Carries one server push message from the Builder to the handlers. The factory reads type to pick
 * a handler. KickoutEventHandler uses stamp as its duplicate key and reads the four flags to
 * decide whether to stop the heartbeat, log out, disconnect and show a popup. popupMap supplies
 * the popup text. Fields stay public and mutable after build().
 */
package com.pridalio.android.gamebase.serverpush;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

public final class ServerPushData extends ValueObject {
	public String type;
	public String stamp;
	public String version;
	public String data;
	public boolean isDisconnect;
	public boolean isStopHeartbeat;
	public boolean isPopup;
	public boolean isLogout;
	public Map<String, Object> popupMap;
	public String extraData;

	/**
	 * Leaves every field at its Java default, so all four flags are false here, unlike the Builder
	 * defaults.
	 */
	private ServerPushData() {
		super();
	}

	public ServerPushData(@NonNull Builder builder) {
		this.type = builder.type;
		this.stamp = builder.stamp;
		this.version = builder.version;
		this.data = builder.data;
		this.isDisconnect = builder.disconnect;
		this.isStopHeartbeat = builder.stopHeartbeat;
		this.isPopup = builder.popup;
		this.isLogout = builder.logout;
		this.popupMap = builder.popupMap;
		this.extraData = builder.extraData;
	}

	public static class Builder {
        private final String type;
        private final String stamp;
        private final String version;
        private final String data;
        /**
         * By default a kickout stops the heartbeat, disconnects and shows a popup, but it only
         * logs out if setLogout(true) is called.
         */
        private boolean disconnect = true;
        private boolean stopHeartbeat = true;
        private boolean popup = true;
        private boolean logout = false;
        private Map<String, Object> popupMap;
        private String extraData;

        public Builder(@NonNull String type, @NonNull String stamp, @NonNull String version, @NonNull String data) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        public Builder setDisconnect(boolean disconnect) {
            this.disconnect = disconnect;
            return this;
        }

        public Builder setStopHeartbeat(boolean stopHeartbeat) {
            this.stopHeartbeat = stopHeartbeat;
            return this;
        }

        public Builder setPopup(boolean popup) {
            this.popup = popup;
            return this;
        }

        public Builder setLogout(boolean logout) {
            this.logout = logout;
            return this;
        }

        /**
         * KickoutEventHandler reads a "defaultLanguage" string and a "messages" map from language
         * code to a title/message map out of this. The map is stored by reference, not copied.
         */
        public Builder setPopupMap(Map<String, Object> popupMap) {
            this.popupMap = popupMap;
            return this;
        }

        public Builder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
