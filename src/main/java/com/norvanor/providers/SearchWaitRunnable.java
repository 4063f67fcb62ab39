/*
 * Runs on the UI handler thread as a WaitForOtherThread task that registers a consumer listener on
 * the data model's connection and sends a search request tagged with a cookie. Its run() replaces
 * the base run() and never calls notifyDone(), so a runSync() caller stays blocked until
 * notifyDone() is called from outside run(), cancellation fires, or the wait limit is hit.
 * Cancelling removes the listener.
 */
package com.norvanor.providers;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;

public final class SearchWaitRunnable extends WaitForOtherThread {
    ConsumerListener listener;
    private final String mSearchCookie;
    private final long mSuggestedMaxResults;
    private final String query;
    private boolean started;

    /**
     * Build this on the thread that will call runSync(), since the base constructor records the
     * current thread to interrupt on cancel.
     */
    public SearchWaitRunnable(Handler uiHandler, String cookie, String query, long suggestedMaxResults, CancellationSignal signal) {
        super(uiHandler, signal);
        this.mSearchCookie = cookie;
        this.query = query;
        this.mSuggestedMaxResults = suggestedMaxResults;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void run() {
        Logger.debug("CPCLMgr.sendSearchAndWaitForResults.SearchWaitForOtherThreadRunnable.run: start mSearchCookie=" + this.mSearchCookie + " mSuggestedMaxResults=" + this.mSuggestedMaxResults + " mCancellationSignal=" + this.cancellationSignal + " id=" + this.id);
        // If the signal was cancelled before the UI thread got here, neither the listener nor the
        // request is set up.
        if (this.cancellationSignal == null || !this.cancellationSignal.isCanceled()) {
            Alaskaki.getDataModel().repository.connection.addConsumer(this.listener);
            // Zero or less sends the search without a result limit.
            if (this.mSuggestedMaxResults > 0) {
                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.search(this.mSearchCookie, this.query).suggestedMaxResults(this.mSuggestedMaxResults));
            } else {
                Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.search(this.mSearchCookie, this.query));
            }
            return;
        }
        Logger.debug(("CPCLMgr.sendSearchAndWaitForResults.SearchWaitForOtherThreadRunnable.run: CANCELED before run in UI started id=" + this.id));
    }

    @Override
    public final Result compute() {
        return null;
    }

    protected final void removeListener() {
        Alaskaki.getDataModel().repository.connection.removeConsumer(this.listener);
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        removeListener();
    }

    /**
     * Returns true only on the first call, since started is never cleared.
     */
    protected final synchronized boolean tryStart() {
        boolean startedNow = true;
        synchronized (this) {
            if (this.started) {
                startedNow = false;
            } else {
                this.started = true;
            }
        }
        return startedNow;
    }
}
