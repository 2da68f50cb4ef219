/*
 * Chooses the server base URL for a service zone. ALPHA and BETA always get their own hosts; any
 * other zone gets the accelerated host when the flag is set, and production otherwise. The chosen
 * string goes through ServerUrl.resolve before it becomes a URL.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.pridalio.android.ServerUrl;
import com.pridalio.android.ServiceZone;

import java.net.MalformedURLException;
import java.net.URL;

class ServiceUrls {
    private static final String PRODUCTION_URL = "https://api-iap.cloud.pridalio.com";
    private static final String BETA_URL = "https://beta-api-iap.cloud.pridalio.com";
    private static final String ALPHA_URL = "https://alpha-api-iap.cloud.pridalio.com";
    private static final String ACCELERATED_URL = "https://api-iaptacc.gslb.toastoven.net";

    static URL getUrl(@NonNull ServiceZone zone, boolean withAcceleratingDomain) throws MalformedURLException {
        String base = resolveBaseUrl(zone, withAcceleratingDomain);
        return new URL(ServerUrl.resolve(null, base));
    }

    /**
     * Zone checks come first, so the acceleration flag has no effect for ALPHA or BETA. For
     * example, BETA with the flag true still yields BETA_URL.
     */
    private static String resolveBaseUrl(@NonNull ServiceZone zone, boolean withAcceleratingDomain) {
        String base;
        if (ServiceZone.ALPHA.equals(zone)) {
            base = ALPHA_URL;
        } else if (ServiceZone.BETA.equals(zone)) {
            base = BETA_URL;
        } else if (withAcceleratingDomain) {
            base = ACCELERATED_URL;
        } else {
            base = PRODUCTION_URL;
        }
        return base;
    }
}
