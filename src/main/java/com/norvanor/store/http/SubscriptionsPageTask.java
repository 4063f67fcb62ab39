/*
 * Fetches one page of up to 40 entries from a fixed subscriptions collection, starting at the
 * given offset, with a blocking call on the running thread. A 2xx response hands the parsed page
 * to onResult. A failed status, an IOException or an OutOfMemoryError is logged where caught and
 * ends with onComplete.
 */
package com.norvanor.store.http;

import com.norvanor.log.Logger;

import java.io.IOException;

import retrofit2.Response;

public final class SubscriptionsPageTask implements Runnable {
    final CompletionCallback callback;
    final SubscriptionsFetcher fetcher;
    final int limit;
    final int start;

    public SubscriptionsPageTask(SubscriptionsFetcher subscriptionsFetcher, int start, CompletionCallback completionCallback) {
        this.fetcher = subscriptionsFetcher;
        this.start = start;
        this.limit = 40;
        this.callback = completionCallback;
    }

    @Override
    public final void run() {
        try {
            Response response = this.fetcher.api.getAppLinkList(this.fetcher.baseUrl, "bbm_subscriptions", this.start, this.limit).execute();
            if (response.isSuccessful()) {
                this.callback.onResult(response.body());
            } else {
                this.callback.onComplete();
            }
        } catch (IOException e) {
            Logger.error(e, SubscriptionsFetcher.logTag);
            this.callback.onComplete();
        } catch (OutOfMemoryError e2) {
            Logger.error(e2, SubscriptionsFetcher.logTag);
            this.callback.onComplete();
        }
    }
}
