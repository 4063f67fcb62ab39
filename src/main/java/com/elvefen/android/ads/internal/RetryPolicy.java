package com.elvefen.android.ads.internal;

/**
 * Timeout and retry count of a request; retry is called after a failed attempt and rethrows the
 * error once no retry is left.
 */
public interface RetryPolicy {
    int getCurrentTimeoutMs();

    int getCurrentRetryCount();

    void retry(RetryError error) throws RetryError;
}
