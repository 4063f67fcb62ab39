// Stand-in for the ads SDK's shrunk rendered-ad state (no registry serves it): the request a render
// answers and its result code.
package com.elvefen.android.ads.internal;

public final class AdResponseParcel {
    public final AdRequestInfo requestInfo;
    public final int errorCode;

    public AdResponseParcel(AdRequestInfo requestInfo, int errorCode) {
        this.requestInfo = requestInfo;
        this.errorCode = errorCode;
    }

    /** A fetched ad on its way to rendering: its response and the fetch's error code. */
    public static final class AdRequestInfo {
        public final AdResponse response;
        public final int errorCode;

        public AdRequestInfo(AdResponse response, int errorCode) {
            this.response = response;
            this.errorCode = errorCode;
        }
    }
}
