package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.http.HttpClients;
import com.norvanor.log.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public final class NetworkModule {
    /**
     * The given fixed server address, or, when the "norvanor.server" system property names a server
     * (such as http://127.0.0.1:8080), the same path on that server.
     */
    public static String serverAddress(String fixedAddress) {
        String server = System.getProperty("norvanor.server");
        return server == null ? fixedAddress : server + fixedAddress.replaceFirst("^https?://[^/]*", "");
    }

    /**
     * The networkingInterceptor is handed to the builder first. TLS setup then uses Alaskaki's
     * trust managers, and any failure during that setup is logged while a client is still
     * returned.
     */
    public static okhttp3.OkHttpClient createSslHttpClient(okhttp3.Interceptor networkingInterceptor) {
        final okhttp3.OkHttpClient.Builder builder = HttpClients.newClientBuilder().addNetworkInterceptor(networkingInterceptor);
        try {
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is offered, and passing null
            // SecureRandom uses the default source.
            sslContext.init(null, Alaskaki.createTrustManagerFactory().getTrustManagers(), null);

            X509TrustManager x509TrustManager = null;
            try {
                // This asks for the trust managers a second time and keeps only the first
                // X509TrustManager. Any others are ignored.
                for (TrustManager trustManager : Alaskaki.createTrustManagerFactory().getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        x509TrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
            } catch (Throwable e) {
                // The error is only logged here. x509TrustManager stays null, so the else branch
                // below runs.
                Logger.error(e, "Can't find X509 Trust Manager");
            }

            // Without an X509 trust manager of our own, the platform has to extract one from the socket factory.
            if (x509TrustManager != null) {
                builder.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);
            } else {
                // Throws IllegalStateException when the platform cannot extract the trust manager;
                // the outer catch then leaves the builder's TLS settings unset.
                builder.sslSocketFactory(sslContext.getSocketFactory());
            }

        } catch (Throwable e) {
            // Throwable also catches Errors. The client is built either way.
            Logger.error(e);
        }
        return HttpClients.createLoggingClient(builder);
    }
}
