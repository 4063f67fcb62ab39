/*
 * Looks up one app's details by id. The constructor builds a Retrofit client whose only endpoint
 * is GET on the base URL plus the id. fetch hands each lookup to the executor, which starts an
 * asynchronous call. The caller's ResultCallback gets the parsed WebAppDetails on a 2xx status,
 * error code 1 on any other status, and error code 0 when the request fails outright.
 */
package com.norvanor.store.http;

import android.os.Handler;
import android.os.Looper;

import com.norvanor.log.Logger;
import com.norvanor.store.dataobjects.WebAppDetails;

import okhttp3.OkHttpClient;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class AppLinkDetailFetcher {
    private static final String LOG_TAG = AppLinkDetailFetcher.class.getSimpleName();
    private final AppLinkApi api;
    private final Executor executor;

    interface AppLinkApi {
        @GET("{appId}")
        Call<WebAppDetails> getAppLinkLis(@Path("appId") String appId);
    }

    public AppLinkDetailFetcher(String baseUrl, GsonConverterFactory gsonConverterFactory, OkHttpClient httpClient, Executor executor) {
        this.executor = executor;
        // Retrofit rejects a base URL whose path lacks a trailing slash. The slash also makes the
        // relative {appId} path append to the last path segment instead of replacing it.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        // Callbacks come on the main thread, as Retrofit gives them on Android: the callers show the
        // result in their views.
        this.api = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(gsonConverterFactory).client(httpClient).callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(AppLinkApi.class);
    }

    /**
     * Returns at once. The executor thread only enqueues the call, and the request itself runs on
     * OkHttp's dispatcher threads.
     */
    public final void fetch(final String appId, final ResultCallback<WebAppDetails> resultCallback) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                AppLinkDetailFetcher.this.api.getAppLinkLis(appId).enqueue(new Callback<WebAppDetails>() {
                    @Override
                    public final void onResponse(Call<WebAppDetails> call, Response<WebAppDetails> response) {
                        if (response.isSuccessful()) {
                            resultCallback.onResult(response.body());
                            return;
                        }
                        Logger.info(AppLinkDetailFetcher.LOG_TAG, new Object[]{"invalid App Id"});
                        resultCallback.onError(1);
                    }

                    @Override
                    public final void onFailure(Call<WebAppDetails> call, Throwable th) {
                        Logger.error(th, AppLinkDetailFetcher.LOG_TAG);
                        resultCallback.onError(0);
                    }
                });
            }
        });
    }
}
