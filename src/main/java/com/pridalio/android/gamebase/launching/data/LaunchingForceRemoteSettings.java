/*
 * A read-only holder whose only setting is the nested Log, which holds a policy string and its
 * reason. Either the Log or its fields may be null when the reply leaves them out.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings the server forces on the client, such as its log policy.
 */
public class LaunchingForceRemoteSettings extends ValueObject {
    private Log log;

    public Log getLog() {
        return log;
    }

    public static class Log extends ValueObject {
        /**
         * Kept as a plain String rather than the LogPolicy enum, so any value the reply sends is
         * kept as it is.
         */
        private String policy;
        private String reason;

        public String getPolicy() {
            return policy;
        }

        public String getReason() {
            return reason;
        }
    }
}
