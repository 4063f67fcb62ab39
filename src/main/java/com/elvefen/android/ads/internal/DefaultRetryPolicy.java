package com.elvefen.android.ads.internal;

/**
 * Example: 2500 ms, then retry 1 gives 5000 ms and continues; retry 2 gives 10000 ms and rethrows.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int currentTimeoutMs;
    private final float backoffMultiplier;
    private final int maxRetries;
    private int retryCount;

    private DefaultRetryPolicy(byte b) {
        currentTimeoutMs = 2500;
        maxRetries = 1;
        backoffMultiplier = 1.0f;
    }

    /**
     * @return Current timeout (in milliseconds).
     */
    @Override
    public final int getCurrentTimeoutMs() {
        return currentTimeoutMs;
    }

    /**
     * @return Current retry count.
     */
    @Override
    public final int getCurrentRetryCount() {
        return retryCount;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error of the last attempt, rethrown once the retries are used up.
     */
    @Override
    public final void retry(RetryError error) throws RetryError {
        retryCount++;
        // Grows by the multiplier on every call, including the one that rethrows.
        currentTimeoutMs = (int) (currentTimeoutMs + currentTimeoutMs * backoffMultiplier);
        // With maxRetries 1, only one retry is allowed.
        if (!(retryCount <= maxRetries)) {
            throw error;
        }
    }

    public DefaultRetryPolicy() {
        this((byte) 0);
    }
}
