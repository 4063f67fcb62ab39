package com.norvanor.stickers.category;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Wraps the Retrofit client for the category list. The stored baseUrl stays unmodified and is the
 * URL sent with each request.
 */
public class StickerCategoryFetcher {
  static final String tag = StickerCategoryFetcher.class.getSimpleName();
  final AppLinkApi api;
  final String baseUrl;
  final Executor executor;

  public StickerCategoryFetcher(String paramString, GsonConverterFactory paramGsonConverterFactory, OkHttpClient paramClient, Executor paramExecutor) {
    baseUrl = paramString;
    executor = paramExecutor;
    // Retrofit needs a base URL ending with a slash
    api = new Retrofit.Builder().baseUrl(!paramString.endsWith("/") ? paramString + "/" : paramString)
        .addConverterFactory(paramGsonConverterFactory).client(paramClient).build().create(AppLinkApi.class);
  }

  static abstract interface AppLinkApi {
    @GET
    public abstract Call<StickerCategoryFetcher.CategoryListResponse> getCategoryList(@Url String paramString, @Query("start") int paramInt1, @Query("limit") int paramInt2);
  }

  public static final class CategoryListResponse {
    @SerializedName("categories")
    public List<StickerCategory> categories = new ArrayList<>();

    public CategoryListResponse() {
    }
  }
}
