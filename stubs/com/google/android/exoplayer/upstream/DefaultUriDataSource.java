// Stand-in for ExoPlayer 1.x (no registry serves it): reads file, content and asset URIs itself and http(s) URIs through its HTTP source.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultUriDataSource implements UriDataSource {
    private final Context context;
    private final String userAgent;
    private final UriDataSource httpDataSource;

    /**
     * Both constructors drop the transfer listener, unlike in ExoPlayer 1.x.
     */
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
        this.httpDataSource = null;
    }

    public DefaultUriDataSource(Context context, TransferListener listener, UriDataSource httpDataSource) {
        this.context = context;
        this.userAgent = null;
        this.httpDataSource = httpDataSource;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        // A file URI under /android_asset/ is opened here as a plain path, while ExoPlayer 1.x
        // reads it from the assets.
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("no content at " + uri);
            return in;
        }
        if ("asset".equals(scheme)) {
            return context.getAssets().open(uri.getPath().replaceFirst("^/", ""));
        }
        if (httpDataSource != null) {
            return httpDataSource.open(uri);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + uri);
        }
        return connection.getInputStream();
    }
}
