// Stand-in for the ads SDK's shrunk future helper (no registry serves it): a future's value, or a
// fallback when it fails or is not done in time.
package com.elvefen.android.ads.internal;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class FutureUtils {
    private FutureUtils() {
    }

    public static <T> T getWithTimeout(Future<T> future, T fallback, long timeout, TimeUnit unit) {
        try {
            return future.get(timeout, unit);
        } catch (InterruptedException e) {
            future.cancel(true);
            Thread.currentThread().interrupt();
            return fallback;
        } catch (ExecutionException | TimeoutException e) {
            future.cancel(true);
            return fallback;
        }
    }
}
