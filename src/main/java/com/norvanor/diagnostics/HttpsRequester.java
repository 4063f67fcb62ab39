/*
 * Sends one HEAD request to an HTTPS URL on a new thread and records a text outcome and the
 * elapsed time in volatile fields that a timer task reads later. Both fields start at 60-second
 * failure defaults and are replaced only once the request returns.
 */
package com.norvanor.diagnostics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import com.norvanor.log.Logger;

public final class HttpsRequester {
    volatile String result = "Request was unable to finish within 60 seconds";
    volatile float durationSeconds = 60.0F; // fail value
    private String url;
    /**
     * Connect timeout of 60000 ms, the same length as the 60-second window before results are
     * collected.
     */
    private static final int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(60L);
    /**
     * Kept as a float so dividing a long nanosecond span gives fractional seconds, e.g. 1500000000
     * / 1e9 = 1.5.
     */
    private static final float nanosPerSecond = TimeUnit.SECONDS.toNanos(1);

    public HttpsRequester(String url) {
        this.url = url;
    }

    public final void requestInBackground() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                long startTime = System.nanoTime();
                result = request(url);
                long endTime = System.nanoTime();
                durationSeconds = (endTime - startTime) / nanosPerSecond;
                Logger.info("HttpsRequester: HTTPS request \"%s\" finished in %s seconds.", url, Float.toString(durationSeconds));
            }
        }).start();
    }

    private static String request(String url) {
        if (url == null || url.equals("")) {
            Logger.error("HttpsRequester: HTTPS request \"%s\" failed. Invalid URL", url);
            return "Error: invalid url";
        }

        HttpsURLConnection urlConnection = null;
        int responseCode = -1;

        try {
            URL requestedUrl = new URL(url);
            // The URL must use https, since the opened connection is cast to HttpsURLConnection.
            urlConnection = (HttpsURLConnection) requestedUrl.openConnection();
            urlConnection.setConnectTimeout(timeoutMillis);
            // HEAD asks only for the status line and headers, and no-cache asks caches not to
            // serve a stored response, so the probe measures a real round trip without downloading
            // a body.
            urlConnection.setRequestMethod("HEAD");
            urlConnection.addRequestProperty("Cache-Control", "no-cache");
            urlConnection.connect();
            responseCode = urlConnection.getResponseCode();
            urlConnection.disconnect();
        } catch (SocketTimeoutException e) {
            String result = e.toString();
            Logger.error("HttpsRequester: HTTPS request \"%s\" failed. Error = %s", url, result);
            return result;
        } catch (IOException e) {
            String result = e.toString();
            Logger.error("HttpsRequester: HTTPS request \"%s\" failed. Error = %s", url, result);
            return result;
        }

        // Only 200 counts as success; e.g. a 301 yields "Failed with response code: 301".
        if (responseCode == HttpURLConnection.HTTP_OK) {
            Logger.info("HttpsRequester: HTTPS request \"%s\" succeeded.", url);
            return "Success";
        } else {
            Logger.info("HttpsRequester: HTTPS request \"%s\" failed with response code: %s.", url, responseCode);
            return "Failed with response code: " + responseCode;
        }
    }
}
