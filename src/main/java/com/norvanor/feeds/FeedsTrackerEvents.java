/*
 * Builds feed tracking event parameters and the ad click event, each carrying the current image
 * A/B state from FeedsConfig.
 */
package com.norvanor.feeds;

import com.norvanor.adapters.trackers.BBMEvent;

import java.util.HashMap;

public final class FeedsTrackerEvents {

    /**
     * Returns a new mutable map on each call, so callers may add their own keys.
     */
    public static HashMap<String, Object> createBaseParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bbm_feeds_image_A_B", FeedsConfig.getImageExpandState().value);
        return params;
    }

    public static BBMEvent buildAdClickEvent(String key) {
        HashMap<String, Object> params = createBaseParams();
        params.put("ads_id", key);

        BBMEvent.Builder builder = new BBMEvent.Builder();
        builder.eventName = "BBMFeeds::ads::click";
        builder.customProperties = params;
        return builder.build();
    }
}
