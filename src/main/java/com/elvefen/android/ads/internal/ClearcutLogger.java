/*
 * Declares a single operation: log a LogRequest and get back a PendingResult of Status.
 */
package com.elvefen.android.ads.internal;

import com.elvefen.android.gms.common.api.PendingResult;
import com.elvefen.android.gms.common.api.Status;

public interface ClearcutLogger {

    public PendingResult<Status> log(LogRequest logRequest);
}
