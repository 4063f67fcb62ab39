// Stand-in for ExoPlayer 1.x's OkHttp extension (no registry serves it): reads http(s) URIs through an OkHttp client.
package com.google.android.exoplayer.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer.upstream.TransferListener;
import com.google.android.exoplayer.upstream.UriDataSource;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDataSource implements UriDataSource {
    private final OkHttpClient client;
    private final String userAgent;
    private final CacheControl cacheControl;

    /**
     * The transfer listener is dropped, so a bandwidth meter passed here hears of no transfer,
     * unlike ExoPlayer 1.x.
     */
    public OkHttpDataSource(OkHttpClient client, String userAgent, TransferListener listener, CacheControl cacheControl) {
        this.client = client;
        this.userAgent = userAgent;
        this.cacheControl = cacheControl;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        Request.Builder builder = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent);
        if (cacheControl != null) builder.cacheControl(cacheControl);
        Response response = client.newCall(builder.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + uri);
        }
        return response.body().byteStream();
    }
}
