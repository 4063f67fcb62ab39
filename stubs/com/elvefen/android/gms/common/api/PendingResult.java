// Stand-in for Google Play services' PendingResult (no registry serves it): the result of a call,
// given when it is ready.
package com.elvefen.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    /** Blocks until the result is ready and returns it. */
    public abstract R await();
}
