// Stand-in for the ads SDK's shrunk ad response (no registry serves it): the response's error code and
// how soon the ad refreshes (-1: never).
package com.elvefen.android.ads.internal;

public final class AdResponse {
    public final int errorCode;
    public final long refreshIntervalMillis;

    public AdResponse(int errorCode) {
        this(errorCode, -1L);
    }

    public AdResponse(int errorCode, long refreshIntervalMillis) {
        this.errorCode = errorCode;
        this.refreshIntervalMillis = refreshIntervalMillis;
    }
}
