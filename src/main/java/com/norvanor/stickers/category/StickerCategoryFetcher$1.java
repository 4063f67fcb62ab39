package com.norvanor.stickers.category;

import com.norvanor.log.Logger;
import com.norvanor.store.http.ResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches one page of categories on the executor. The page size is always 40, and start is
 * whatever the caller passes.
 */
final class StickerCategoryFetcher$1
    implements Runnable {
  final StickerCategoryFetcher fetcher;
  final int page;
  final int limit;
  final ResultCallback callback;

  StickerCategoryFetcher$1(StickerCategoryFetcher paramStickerCategoryFetcher, int paramInt, ResultCallback paramResultCallback) {
    fetcher = paramStickerCategoryFetcher;
    page = paramInt;
    limit = 40;
    callback = paramResultCallback;
  }

  @Override
  public final void run() {
    fetcher.api.getCategoryList(fetcher.baseUrl, page, limit).enqueue(new Callback<StickerCategoryFetcher.CategoryListResponse>() {
      @Override
      public final void onFailure(Call<StickerCategoryFetcher.CategoryListResponse> paramAnonymousCall, Throwable paramAnonymousThrowable) {
        Logger.error(paramAnonymousThrowable, StickerCategoryFetcher.tag);
        // Error code 0 means the request itself failed, e.g. no network or a parse failure.
        callback.onError(0);
      }

      @Override
      public final void onResponse(Call<StickerCategoryFetcher.CategoryListResponse> paramAnonymousCall, Response<StickerCategoryFetcher.CategoryListResponse> paramAnonymousResponse) {
        if (paramAnonymousResponse.isSuccessful()) {
          callback.onResult(paramAnonymousResponse.body());
          return;
        }
        Logger.info(StickerCategoryFetcher.tag, new Object[]{"invalid Id"});
        // Error code 1 means the server answered with a non-2xx status.
        callback.onError(1);
      }
    });
  }
}
