/*
 * Sends this package's debug logging through IapLog under the tag it is given.
 */
package com.pridalio.android.iap.mobill;

import com.pridalio.android.iap.IapLog;

final class MobillLog {
    private MobillLog() {
    }

    static void d(String tag, String message) {
        IapLog.d(tag, message);
    }
}
