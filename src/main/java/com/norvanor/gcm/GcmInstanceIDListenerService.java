package com.norvanor.gcm;

import com.norvanor.log.Logger;
import com.elvefen.android.gms.iid.InstanceIDListenerService;

/**
 * A handler for GCM token refresh requests; in response the stored tokens are cleared and new ones
 * are requested.
 */
public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        Logger.info("GCM Token refresh requested");

        // Clear the stored tokens before requesting new ones.
        GcmTokens.saveBbmToken(getApplicationContext(), null);
        GcmTokens.saveBrirotoToken(getApplicationContext(), null);

        // Each request is handled asynchronously by GcmRegistrationService, which saves the
        // fetched token under its own sender ID.
        GcmRegistrationService.requestRegistrationToken(getApplicationContext(), "YOUR_BBM_GCM_SENDER_ID");
        GcmRegistrationService.requestRegistrationToken(getApplicationContext(), "YOUR_BRIROTO_GCM_SENDER_ID");
    }
}
