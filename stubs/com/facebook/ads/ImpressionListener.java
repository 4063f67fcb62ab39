// Stand-in for the Facebook Audience Network SDK (no registry serves it): told when an ad's impression is logged.
package com.facebook.ads;

public interface ImpressionListener {
    void onLoggingImpression(Ad ad);
}
