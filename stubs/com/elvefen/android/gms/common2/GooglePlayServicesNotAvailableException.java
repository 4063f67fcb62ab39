// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (no registry serves it).
package com.elvefen.android.gms.common2;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
        this.errorCode = errorCode;
    }
}
