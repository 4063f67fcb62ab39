/*
 * Callback contract for reporting ad outcomes. Each method takes the publisher id, ad opportunity
 * id and request ordinal. The event and impression reports also carry an error code, error text,
 * batch size and prefetch flag.
 */
package com.norvanor.ads;

import com.norvanor.net.error.NetworkErrorListener;

public interface AdEventListener {
    void reportAdEvent(String publisherId, String adOpportunityId, int requestOrdinal, int errorCode, String error, int batchSize, boolean prefetch);

    void reportAdImpression(String publisherId, String adOpportunityId, int requestOrdinal, String serverAdId, NetworkErrorListener.ErrorType errorType, int errorCode, String error, String errorMessage, boolean sponsorImageError, int batchSize, boolean prefetch);

    void reportAdClick(String publisherId, String adOpportunityId, int requestOrdinal, boolean prefetched);

    void reportAdError(String publisherId, String adOpportunityId, int requestOrdinal, String serverAdId);
}
