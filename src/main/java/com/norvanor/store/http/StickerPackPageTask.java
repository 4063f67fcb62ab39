/*
 * Fetches one page of up to 40 sticker packs for a collection and optional category, blocking the
 * thread that runs it. A 2xx response goes to onResult. A failed status, an IOException or an
 * OutOfMemoryError goes to onComplete, and an OutOfMemoryError is also counted on the fetcher's
 * event tracker.
 */
package com.norvanor.store.http;

import com.norvanor.log.Logger;

import java.io.IOException;

import retrofit2.Response;

public final class StickerPackPageTask implements Runnable {
    final StickerPackFetcher.PackCollection collection;
    final CompletionCallback callback;
    final String category;
    final StickerPackFetcher fetcher;
    final int limit;
    final int start;

    public StickerPackPageTask(StickerPackFetcher stickerPackFetcher, StickerPackFetcher.PackCollection packCollection, String category, int start, CompletionCallback completionCallback) {
        this.fetcher = stickerPackFetcher;
        this.collection = packCollection;
        this.category = category;
        this.start = start;
        this.limit = 40;
        this.callback = completionCallback;
    }

    @Override
    public final void run() {
        try {
            // The license_type query is sent only when the remote flag is on; otherwise null makes
            // Retrofit omit it. For example, FREE with the flag on sends
            // collectionId=free_stickerpacks and license_type=free, and with the flag off sends
            // only the collectionId.
            String licenseType = this.fetcher.experiments.getBoolean("enable_fiji_goods_endpoint") ? this.collection.licenseType : null;
            Response response = this.fetcher.api.getStickerPacks(this.fetcher.baseUrl, this.collection.path, licenseType, this.category, this.start, this.limit).execute();
            if (response.isSuccessful()) {
                this.callback.onResult(response.body());
            } else {
                this.callback.onComplete();
            }
        } catch (IOException e) {
            Logger.error(e);
            this.callback.onComplete();
        } catch (OutOfMemoryError e2) {
            this.callback.onComplete();
            this.fetcher.cache.incrementOutOfMemory();
        }
    }
}
