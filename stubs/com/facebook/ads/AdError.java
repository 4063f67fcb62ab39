// Stand-in for the Facebook Audience Network SDK (no registry serves it): the error a failed ad load reports.
package com.facebook.ads;

public final class AdError {
    /** No ad server here, so every request ends without an ad. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
