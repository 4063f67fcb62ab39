/*
 * Chooses between a local and a remote ad request service for one request, and returns the task
 * built for it. A predicate picks local when the request forces it, or when the device supports
 * the local service and the DISABLE_LOCAL_AD_REQUEST flag is off. The callback and listener go to
 * whichever task is built.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import com.elvefen.android.gms.ads2.internal.AdSettingsManager;
import com.elvefen.android.gms.common.util.ClientUtils;

@KeepAnnotation
public final class AdRequestFetcher {

    public interface AdResponseListener {
        void onAdResponse(AdResponse response);
    }

    interface LocalRequestPredicate {
        boolean isLocalRequest(AdRequestInfo adRequestInfo);
    }

    /**
     * Returns null only on the remote path, when ConnectionUtil.canConnect is false, so callers
     * must check for null.
     */
    public static AdResponseResult fetchAdResponse(final Context context, AdRequestInfo requestInfo, AdRequestCallback<AdRequestParcel2> requestCallback, AdResponseListener adResponseListener) {
        AdRequestTask adRequestTask;
        if (new LocalRequestPredicate() {
            @Override
            public final boolean isLocalRequest(AdRequestInfo adRequestInfo) {
                // forceLocal decides before the device support check and the flag read.
                if (adRequestInfo.forceLocal) {
                    return true;
                }
                // Local service is used when supported and not disabled by configuration.
                return ClientUtils.supportsLocalService(context) && !AdSettingsManager.getFlagReader().get(AdConfigKeys.DISABLE_LOCAL_AD_REQUEST).booleanValue();
            }
        }.isLocalRequest(requestInfo)) {
            AdLog.debug("Fetching ad response from local ad request service.");
            adRequestTask = new AdRequestTask.LocalAdRequestTask(context, requestCallback, adResponseListener);
            adRequestTask.start();
        } else {
            AdLog.debug("Fetching ad response from remote ad request service.");
            // Initialization runs before the connectivity check, so it happens even when no task
            // is created.
            AdPlatform.initialize();
            if (ConnectionUtil.canConnect(context)) {
                adRequestTask = new AdRequestTask.RemoteAdRequestTask(context, requestInfo, requestCallback, adResponseListener);
            } else {
                AdLog.error("Failed to connect to remote ad request service.");
                adRequestTask = null;
            }
        }
        return adRequestTask;
    }
}
