/*
 * Fetches one page of up to 40 apps from a fixed collection, starting at the given offset, with a
 * blocking call on the thread that runs it. A 2xx response passes the parsed page to onResult. A
 * failed status, an IOException or an OutOfMemoryError ends with onComplete.
 */
package com.norvanor.store.http;

import com.norvanor.log.Logger;

import java.io.IOException;

import retrofit2.Response;

public final class AppLinkPageTask implements Runnable {
    final CompletionCallback callback;
    final AppLinkFetcher fetcher;
    final int limit;
    final int start;

    public AppLinkPageTask(AppLinkFetcher appLinkFetcher, int start, CompletionCallback completionCallback) {
        this.fetcher = appLinkFetcher;
        this.start = start;
        this.limit = 40;
        this.callback = completionCallback;
    }

    @Override
    public final void run() {
        try {
            Response response = this.fetcher.api.getAppLinkLis(this.fetcher.baseUrl, "bbmtoppicks", this.start, this.limit).execute();
            if (response.isSuccessful()) {
                this.callback.onResult(response.body());
            } else {
                this.callback.onComplete();
            }
        } catch (IOException | OutOfMemoryError e) {
            Logger.error(e, AppLinkFetcher.logTag);
            this.callback.onComplete();
        }
    }
}
