// Stand-in for the identity kit's web screen base: the request it serves, the account queue lock and the reachability ping
// before the first page is posted.
package com.garrobex.ids;

import android.app.Activity;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

public abstract class WebActivity extends Activity {
    private static final Semaphore accountQueue = new Semaphore(1);

    RequestId requestId;
    RequestId mRequestId;
    CookieTracker m_cookieTracker;
    boolean pingInProgress;
    final String screenName;

    protected WebActivity(String screenName) {
        this.screenName = screenName;
    }

    protected abstract void finishFailed(int statusCode, String errorDesc, boolean unlockQueue);

    protected abstract void postUrl(String url, String postbody);

    /** 0 when this screen holds the account queue, else the error code. */
    int acquireAccountQueue() {
        return accountQueue.tryAcquire() ? 0 : 50160;
    }

    void releaseAccountQueue() {
        accountQueue.release();
    }

    /** Ends the screen with the error_description of the server's error page. */
    void handleErrorPage(String content) {
        String description = content.substring(content.indexOf("error_description=") + "error_description=".length());
        int end = description.indexOf('&');
        finishFailed(49999, end < 0 ? description : description.substring(0, end), true);
    }

    /** Checks that the server answers, then posts the body to it. */
    class PingAsync extends AsyncTask<String, Void, Boolean> {
        private String url;
        private String body;

        @Override
        protected void onPreExecute() {
            pingInProgress = true;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            url = params[0];
            body = params[1];
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(IDS.requestTimeoutMs);
                connection.setReadTimeout(IDS.requestTimeoutMs);
                connection.getResponseCode();
                connection.disconnect();
                return true;
            } catch (Exception e) {
                Ln.w(e, "PingAsync - %s is not reachable", url);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean reachable) {
            pingInProgress = false;
            if (isFinishing()) {
                return;
            }
            if (reachable) {
                postUrl(url, body);
            } else {
                finishFailed(50503, IDS.IDS_INFO_CONN_FAIL, true);
            }
        }
    }
}
