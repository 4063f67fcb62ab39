// Stand-in for the Play services ads SDK's AdRequest (no registry serves it).
package com.elvefen.android.gms.ads2;

public final class AdRequest {
    /** Error code of a request that the network answered with no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
