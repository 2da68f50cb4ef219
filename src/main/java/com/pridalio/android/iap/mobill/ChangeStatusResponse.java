/*
 * Parses the status-change answer and reads only the inherited code and message.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONException;

class ChangeStatusResponse extends MobillResponse {
    ChangeStatusResponse(String body) throws JSONException {
        super(body);
    }
}
