/*
 * Runs an ad render off the main thread and reports the outcome back on the main thread. runTask
 * holds taskLock while it calls the subclass's renderAd with the current elapsed-realtime stamp. A
 * RenderException turns into an error AdResponse. buildResponse then packages the resulting code,
 * and deliver hands that parcel to the listener from a main-thread post that takes taskLock again.
 * Subclasses supply renderAd and buildResponse, and may override the empty onRenderFinished hook.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.SystemClock;

@KeepAnnotation
public abstract class AdRendererBackgroundTask
        extends AdTask {
    protected final Object stateLock = new Object();
    protected final AdResponseParcel.AdRequestInfo requestInfo;
    protected final Object taskLock = new Object();
    protected final Context context;
    protected AdResponse response;
    protected final AdLoader3.AdLoadListener listener;

    protected AdRendererBackgroundTask(Context context, AdResponseParcel.AdRequestInfo requestInfo, AdLoader3.AdLoadListener listener) {
        super((byte) 0);
        this.context = context;
        this.requestInfo = requestInfo;
        // Starts from the response already attached to the request; runTask may replace it with an
        // error response.
        this.response = requestInfo.response;
        this.listener = listener;
    }

    @Override
    public final void runTask() {
        synchronized (this.taskLock) {
            AdLog.debug("AdRendererBackgroundTask started.");

            // On success the reported code is the request's own error code; only a RenderException
            // overrides it.
            int responseCode = this.requestInfo.errorCode;
            try {
                renderAd(SystemClock.elapsedRealtime());
            } catch (RenderException e) {
                responseCode = e.errorCode;

                // Codes 3 and -1 are logged at info level; any other code is logged at error
                // level.
                if (responseCode != 3 && responseCode != -1) {
                    AdLog.error(e.getMessage());
                } else {
                    AdLog.info(e.getMessage());
                }

                // When a response exists its refresh interval is carried into the error response;
                // with none, the error response is built from the code alone.
                if (this.response == null) {
                    this.response = new AdResponse(responseCode);
                } else {
                    this.response = new AdResponse(responseCode, this.response.refreshIntervalMillis);
                }
                // onRenderFinished is posted before the delivery below, so on the main thread it
                // runs first.
                MainThreadHandler.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        onRenderFinished();
                    }
                });
            }
            // Reached after both success and failure, so the listener always gets a parcel.
            final AdResponseParcel responseParcel = buildResponse(responseCode);
            MainThreadHandler.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // Taking taskLock again makes delivery wait until runTask has released the
                    // lock on the background thread.
                    synchronized (AdRendererBackgroundTask.this.taskLock) {
                        AdRendererBackgroundTask.this.deliver(responseParcel);
                    }
                }
            });
        }
    }

    protected abstract AdResponseParcel buildResponse(int responseCode);

    protected abstract void renderAd(long startTime) throws AdRendererBackgroundTask.RenderException;

    @Override
    public void onRenderFinished() {
    }

    protected final void deliver(AdResponseParcel responseParcel) {
        this.listener.onAdRendered(responseParcel);
    }

    protected static final class RenderException
            extends Exception {
        /**
         * Read by runTask as the code reported to the listener.
         */
        final int errorCode;

        public RenderException(String message, int errorCode) {
            super(message);

            this.errorCode = errorCode;
        }
    }
}
