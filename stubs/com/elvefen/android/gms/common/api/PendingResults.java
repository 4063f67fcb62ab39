// Stand-in for Google Play services' PendingResults (no registry serves it): results that are ready
// at once.
package com.elvefen.android.gms.common.api;

public final class PendingResults {
    private PendingResults() {
    }

    public static PendingResult<Status> immediatePendingResult(final Status status) {
        return new PendingResult<Status>() {
            @Override
            public Status await() {
                return status;
            }
        };
    }
}
