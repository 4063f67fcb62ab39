/*
 * Fetches one page of sticker categories when run. It asks the fetcher's API at the fetcher's base
 * URL for limit entries from start, and Retrofit's enqueue hands the outcome to the callback
 * asynchronously.
 */
package com.norvanor.stickers.category;

import com.norvanor.log.Logger;
import com.norvanor.store.http.ResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class StickerCategoryPageRequest
    implements Runnable {
  final StickerCategoryFetcher fetcher;
  final int start;
  final int limit;
  final ResultCallback callback;

  StickerCategoryPageRequest(StickerCategoryFetcher fetcher, int start, ResultCallback callback) {
    this.fetcher = fetcher;
    this.start = start;
    // Every request asks for 40 categories; callers choose only the offset.
    limit = 40;
    this.callback = callback;
  }

  @Override
  public final void run() {
    fetcher.api.getCategoryList(fetcher.baseUrl, start, limit).enqueue(new Callback<StickerCategoryFetcher.CategoryListResponse>() {
      @Override
      public final void onFailure(Call<StickerCategoryFetcher.CategoryListResponse> call, Throwable error) {
        Logger.error(error, StickerCategoryFetcher.tag);
        // Code 0 marks a call that got no response; code 1 below marks a response with a
        // non-success HTTP status.
        callback.onError(0);
      }

      @Override
      public final void onResponse(Call<StickerCategoryFetcher.CategoryListResponse> call, Response<StickerCategoryFetcher.CategoryListResponse> response) {
        if (response.isSuccessful()) {
          callback.onResult(response.body());
          return;
        }
        Logger.info(StickerCategoryFetcher.tag, new Object[]{"invalid Id"});
        callback.onError(1);
      }
    });
  }
}
