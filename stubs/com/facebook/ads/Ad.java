// Stand-in for the Facebook Audience Network SDK (no registry serves it): an ad that can be loaded and destroyed.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();

    String getPlacementId();
}
