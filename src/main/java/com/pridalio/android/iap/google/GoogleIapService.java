package com.pridalio.android.iap.google;

import com.pridalio.android.iap.IapService;

/**
 * The Google Play store's {@link IapService}.
 */
abstract class GoogleIapService implements IapService {
}
