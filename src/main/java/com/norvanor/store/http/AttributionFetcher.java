/*
 * Sends a one-off attribution request and logs the server's reply. fetch captures the web view
 * user agent and starts an AttributionTask, which runs on a background thread. The task appends
 * one query parameter for each attribution entry, filling each with a device value, opens a GET
 * connection and returns the body bytes. onPostExecute then turns those bytes into a string and
 * logs it. The static currentTask is the only state shared between calls: each fetch replaces it,
 * and it is reset to null after a non-null result has been handled.
 */
package com.norvanor.store.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;

import com.norvanor.Alaskaki;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.store.dataobjects.WebAppDetails;
import com.norvanor.ui.BbmWebView;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.TriState;
import com.elvefen.android.gms.ads2.identifier.AdvertisingIdClient;
import com.elvefen.android.gms.common2.GooglePlayServicesNotAvailableException;
import com.elvefen.android.gms.common2.GooglePlayServicesRepairableException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

public class AttributionFetcher {

    /**
     * Holds the most recently started task; each fetch overwrites it without cancelling the
     * previous one.
     */
    private static AttributionTask currentTask = null;

    /**
     * The user agent is read here, on the calling thread, so the background task only receives a
     * string; AsyncTask.execute must itself be called from the main thread.
     */
    public static void fetch(Context context, WebAppDetails attributionData) {
        String userAgent = BbmWebView.getUserAgent(context);
        currentTask = new AttributionTask(context, attributionData, userAgent);
        currentTask.execute();
    }

    /**
     * Carries the three inputs captured at fetch time; its byte[] result is the raw response body,
     * or null on any failure.
     */
    private static final class AttributionTask extends AsyncTask<Void, Void, byte[]> {
        private Context context;
        private WebAppDetails attributionData;
        private String userAgent;

        public AttributionTask(Context mContext, WebAppDetails attributionData, String userAgent) {
            this.context = mContext;
            this.attributionData = attributionData;
            this.userAgent = userAgent;
        }

        /**
         * Runs on the background thread. The attribution's types and names are parallel lists:
         * types[i] chooses the device value and names[i] is the query key it is sent
         * under. For example, types ["DEVICE_ID"] and names ["did"] give ?did=<android id>.
         * names must be at least as long as types, or get(i) throws. Returns the body
         * on HTTP 200, otherwise null.
         */
        private byte[] fetchAttribution() {
            InputStream inputStream = null;
            HttpURLConnection connection = null;
            // attributionParamNames holds the type list that drives the switch, and
            // attributionParamValues holds the query keys.
            final ArrayList<String> attributionParamNames = attributionData.attribution.types;
            final ArrayList<String> attributionParamValues = attributionData.attribution.names;
            Uri.Builder urlBuilder = Uri.parse(attributionData.attribution.url).buildUpon();
            String paramName;
            // Read once before the loop because DEVICE_ID and ANDROID_ID both send this same
            // value.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Parameters are appended in list order, and appendQueryParameter always adds, so a
            // repeated key appears twice in the URL rather than replacing the first.
            for (int i = 0; i < attributionParamNames.size(); i++) {
                paramName = attributionParamNames.get(i);
                String paramValue = attributionParamValues.get(i);

                switch (paramName) {
                    case "DEVICE_ID":
                        urlBuilder.appendQueryParameter(paramValue, androidId);
                        break;
                    case "DEVICE_USER_AGENT":
                        urlBuilder.appendQueryParameter(paramValue, userAgent);
                        break;
                    case "IP_ADDRESS":
                        // The IP lookup runs again for every IP_ADDRESS entry.
                        String mobileId = NetworkUtils.getMobileIpAddress();
                        urlBuilder.appendQueryParameter(paramValue, mobileId);
                        break;
                    case "GOOGLE_ADVERTISING_ID":
                        AdvertisingIdClient.Info adInfo = null;
                        // Any failure, including runtime exceptions caught by the last clause,
                        // leaves adInfo null, so the key is still sent with an empty value.
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        } catch (IOException e) {
                            // Unrecoverable error connecting to Google Play services.
                            Logger.info(e, "AdvertisingId could not be retrieved");
                        } catch (GooglePlayServicesRepairableException e) {
                            // Google Play services is available, but has an error not in the list of recoverable error codes.
                            Logger.info(e, "AdvertisingId could not be retrieved");
                        } catch (GooglePlayServicesNotAvailableException e) {
                            // Google Play services is not available entirely.
                            Logger.info(e, "AdvertisingId could not be retrieved");
                        } catch (Exception e){
                            Logger.warn(e, "AdvertisingId could not be retrieved");
                        }

                        if (adInfo != null) {
                            final String id = adInfo.getId();
                            final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                            // When limit-ad-tracking is on, the key is still appended but with an
                            // empty value, so the server sees the key in every case.
                            if (!isLAT) {
                                urlBuilder.appendQueryParameter(paramValue, id);
                            } else {
                                // send zero length value
                                urlBuilder.appendQueryParameter(paramValue, "");
                            }
                        } else {
                            // send zero length value
                            urlBuilder.appendQueryParameter(paramValue, "");
                        }
                        break;
                    case "ANDROID_ID":
                        urlBuilder.appendQueryParameter(paramValue, androidId);
                        break;
                    case "REGID":
                        UserProfile userProfile = Alaskaki.getDataModel().getSelfUser();
                        // The registration id is shared only when the self user's shareState is
                        // exactly YES; any other state sends an empty value. The concatenation
                        // with an empty string turns regId into text whatever its type.
                        String shareValue = (userProfile.shareState == TriState.YES ? userProfile.regId + "" : "");
                        urlBuilder.appendQueryParameter(paramValue, shareValue);
                        break;
                    // Unknown types still append their key with an empty value, so every key up to
                    // types.size() ends up in the URL.
                    default:
                        // send zero length value
                        urlBuilder.appendQueryParameter(paramValue, "");
                }
            }

            URL attributionUrl = null;
            try {
                // appendQueryParameter has already percent-encoded keys and values, so a user
                // agent containing spaces still yields a legal query string.
                String attributionUrlString = urlBuilder.build().toString();
                Logger.info("attributionUrl :: " + attributionUrlString);
                attributionUrl = new URL(attributionUrlString);
            } catch (MalformedURLException e) {
                Logger.warn(e);
                return null;
            }

            byte[] data = null;
            try {
                connection = (HttpURLConnection) attributionUrl.openConnection();
                // Only the connect timeout is set, at sixty seconds; reads use the connection's
                // default.
                connection.setConnectTimeout(60 * 1000);
                connection.connect();
                int responseCode = connection.getResponseCode();
                Logger.info("Response code :: " + responseCode, AttributionFetcher.class);

                // Any other status, including other 2xx codes such as 204, returns null without
                // reading the body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(connection.getInputStream());
                    // The declared content length is passed as a size hint; it is -1 when the
                    // response has no Content-Length header.
                    data = StreamUtils.readBytes(inputStream, connection.getContentLength());
                    return data;
                }
                return data;
            } catch (SocketTimeoutException e) {
                Logger.warn(e);
            } catch (IOException e) {
                Logger.warn(e, "Attribution request IOE");
            } catch (OutOfMemoryError e) {
                Alaskaki.getEventTracker().incrementOutOfMemory();
                Logger.warn(e, "Attribution request OOM");
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.warn("Attribution request - unable to close stream");
                    }
                }
            }
            return null;
        }

        @Override
        protected byte[] doInBackground(Void... params) {
            return fetchAttribution();
        }

        @Override
        protected void onPostExecute(byte[] result) {
            if (result != null) {
                ByteArrayInputStream stream = null;
                try {
                    stream = new ByteArrayInputStream(result);
                    // The \\A delimiter matches only at the start of input, so next() returns the
                    // whole body as one token; an empty body makes hasNext false and gives an
                    // empty string.
                    Scanner scanner = (new Scanner(stream)).useDelimiter("\\A");
                    String response = scanner.hasNext() ? scanner.next() : "";

                    Logger.info("Response Message :: " + response, AttributionFetcher.class);

                    // Cleared only here, so a task that returns null leaves currentTask pointing
                    // at it until the next fetch.
                    currentTask = null;
                } finally {
                    StreamUtils.closeQuietly(stream);
                }

            }
        }
    }

}
