/*
 * Carries one observer event: a type plus a code, a message and optional extra data, filled in
 * through the nested Builder.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

public final class ObserverData extends ValueObject {
    public String type;
    public int code;
    public String message;
    public String extraData;

    private ObserverData() {
    }

    public ObserverData(Builder builder) {
        type = builder.type;
        code = builder.code;
        message = builder.message;
        extraData = builder.extraData;
    }

    /**
     * Only the type is required. An unset code stays 0, and an unset message or extraData stays
     * null. createMessage then stores a null message entry and leaves out the data key.
     */
    public static class Builder {
        private final String type;
        private int code;
        private String message;
        private String extraData;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
