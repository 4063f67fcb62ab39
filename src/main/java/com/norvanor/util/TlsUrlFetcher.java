package com.norvanor.util;

import android.app.Activity;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;
import com.norvanor.ui.base.LifecycleRegistry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * A {@link UrlFetcher} that uses TLS with the app's trust managers for https URLs and accepts
 * cached responses up to one week old.
 */
public final class TlsUrlFetcher extends UrlFetcher {
    /**
     * Creates a new fetcher.
     *
     * @param activity This is the context for the fetch. If the activity is stopped, the request
     *                 will be canceled.
     * @param priority Lets you specify the priority of this fetcher so it's optimized when other
     *                 things are fetching, too
     */
    public TlsUrlFetcher(Activity activity, LifecycleRegistry listener, Priority priority) {
        // Max age of one week, in seconds.
        super(activity, listener, true, 604800, priority);
    }

    /**
     * For https, a TLS context is built on every call from the app's trust managers. If building
     * it fails, the exception is logged and the connection keeps the platform's default socket
     * factory.
     */
    @Override
    protected final URLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection;

        if ("https".equalsIgnoreCase(url.getProtocol())) {
            SSLContext sslContext;
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, Alaskaki.createTrustManagerFactory()
                        .getTrustManagers(), null);
            } catch (Exception e) {
                sslContext = null;
                Logger.error(e);
            }

            // An https URL opens an HttpsURLConnection, so this cast holds inside this branch.
            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
            if (sslContext != null) {
                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            connection = httpsConnection;
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        // Same header as the base class. With this class's one-week default it sends
        // "max-age=604800".
        connection.addRequestProperty("Cache-Control", useCache ? ("max-age=" + maxAge) : "no-cache");
        return connection;
    }
}
