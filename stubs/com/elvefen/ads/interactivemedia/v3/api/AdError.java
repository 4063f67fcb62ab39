// Stand-in for the interactive media ads SDK (no registry serves it): the error an ads load or ad play reports.
package com.elvefen.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
