/*
 * Fetches one sticker pack's details by id, and can swap a free pack for the pack it names as its
 * replacement. fetch does nothing when the callback is null. Otherwise the executor starts an
 * asynchronous Retrofit call, and the response either goes to the callback or, for a followed
 * replacement, starts a second fetch through the same path. Error code 1 means a non-2xx status
 * and 0 means a failed request, for either fetch.
 */
package com.norvanor.store.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvanor.log.Logger;
import com.norvanor.store.dataobjects.WebStickerPackDetails;

import okhttp3.OkHttpClient;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class StickerPackDetailFetcher {
    private static final String logTag = StickerPackDetailFetcher.class.getSimpleName();
    private final Executor executor;
    private final StickerPackDetailApi stickerPackDetailApi;

    interface StickerPackDetailApi {
        @GET("{stickerPackId}")
        Call<WebStickerPackDetails> getStickerPackDetail(@Path("stickerPackId") String stickerPackId);
    }

    public StickerPackDetailFetcher(String baseUrl, GsonConverterFactory gsonConverterFactory, OkHttpClient httpClient, Executor executor) {
        this.executor = executor;
        // Retrofit rejects a base URL whose path lacks a trailing slash. With the slash, the pack
        // id appends to the last path segment.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        // Callbacks come on the main thread, as Retrofit gives them on Android: the fragment's
        // callback shows the result in its views.
        this.stickerPackDetailApi = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(gsonConverterFactory).client(httpClient).callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(StickerPackDetailApi.class);
    }

    public final void fetch(final String stickerPackId, final boolean followReplacement, final ResultCallback<WebStickerPackDetails> resultCallback) {
        // With a null callback no request is sent at all, since no caller would receive its
        // outcome.
        if (resultCallback != null) {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    StickerPackDetailFetcher.this.stickerPackDetailApi.getStickerPackDetail(stickerPackId).enqueue(new Callback<WebStickerPackDetails>() {
                        @Override
                        public final void onResponse(Call<WebStickerPackDetails> call, Response<WebStickerPackDetails> response) {
                            if (response.isSuccessful()) {
                                // The original pack is returned unless all three conditions hold:
                                // it is free, following is on, and replacementId is non-empty. For
                                // example, a free pack A naming B, fetched with followReplacement
                                // true, reports B's details, while a paid pack naming B reports A.
                                if (!response.body().isFreeLicense() || !followReplacement || TextUtils.isEmpty(response.body().replacementId)) {
                                    resultCallback.onResult(response.body());
                                } else {
                                    // Fetch the replacement pack once; the nested fetch does not follow further.
                                    StickerPackDetailFetcher.this.fetch(response.body().replacementId, false, resultCallback);
                                }
                                return;
                            }
                            Logger.info(StickerPackDetailFetcher.logTag, new Object[]{"invalid Id"});
                            resultCallback.onError(1);
                        }

                        @Override
                        public final void onFailure(Call<WebStickerPackDetails> call, Throwable th) {
                            Logger.error(th, StickerPackDetailFetcher.logTag);
                            resultCallback.onError(0);
                        }
                    });
                }
            });
        }
    }
}
