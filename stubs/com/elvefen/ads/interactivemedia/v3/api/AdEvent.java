// Stand-in for the interactive media ads SDK (no registry serves it): an ad event, its types and its listener.
package com.elvefen.ads.interactivemedia.v3.api;

public interface AdEvent {
    enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    AdEventType getType();
}
