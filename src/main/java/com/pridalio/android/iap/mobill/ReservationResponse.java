/*
 * Parses the reservation answer, whose data object becomes a MobillReservation holding the payment
 * sequence and access token.
 */
package com.pridalio.android.iap.mobill;

import org.json.JSONException;

class ReservationResponse extends MobillResponse {
    ReservationResponse(String body) throws JSONException {
        super(body);
    }

    MobillReservation getData() throws JSONException {
        return new MobillReservation(dataObject());
    }
}
