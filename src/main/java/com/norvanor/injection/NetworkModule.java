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
     * The networkingInterceptor is handed to the builder first. TLS setup then uses Alaskaki's
     * trust managers, and any failure during that setup is logged while a client is still
     * returned.
     */
    public static d.x createSslHttpClient(d.u networkingInterceptor) {
        final d.x.a_2 builder = HttpClients.newClientBuilder().a(networkingInterceptor);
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
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                if (socketFactory == null) {
                    throw new NullPointerException("sslSocketFactory == null");
                }
                if (x509TrustManager == null) {
                    throw new NullPointerException("trustManager == null");
                }
                // builder.m_3 and builder.n are set together, only after every check has passed.
                // Any throw leaves both unchanged.
                builder.m_3 = socketFactory;
                builder.n = d.a.g.e_2.b().a(x509TrustManager);
            } else {
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                if (socketFactory == null) {
                    throw new NullPointerException("sslSocketFactory == null");
                }
                X509TrustManager platformTrustManager = d.a.g.e_2.b().a(socketFactory);
                if (platformTrustManager == null) {
                    // This exception lands in the outer catch and leaves the builder's TLS fields
                    // unset.
                    throw new IllegalStateException("Unable to extract the trust manager on " + d.a.g.e_2.b()
                            + ", sslSocketFactory is " + String.valueOf(socketFactory.getClass()));
                }
                builder.m_3 = socketFactory;
                builder.n = d.a.g.e_2.b().a(platformTrustManager);
            }

        } catch (Throwable e) {
            // Throwable also catches Errors. The client is built either way.
            Logger.error(e);
        }
        return HttpClients.createLoggingClient(builder);
    }
}
