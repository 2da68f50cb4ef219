/*
 * Parses the consume answer and reads only the inherited code and message.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONException;

class ConsumeResponse extends MobillResponse {
    ConsumeResponse(String body) throws JSONException {
        super(body);
    }
}
