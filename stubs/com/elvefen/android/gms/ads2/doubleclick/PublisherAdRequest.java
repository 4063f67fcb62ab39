// Stand-in for the Play services ads SDK's PublisherAdRequest (no registry serves it): a holds the request to load.
package com.elvefen.android.gms.ads2.doubleclick;

import com.elvefen.android.gms.ads2.AdRequest;

public final class PublisherAdRequest {
    public final AdRequest a;

    public PublisherAdRequest(Builder builder, byte unused) {
        this.a = new AdRequest.Builder().build();
    }

    public static final class Builder {
    }
}
