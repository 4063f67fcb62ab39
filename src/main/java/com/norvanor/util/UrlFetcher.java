package com.norvanor.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;
import com.norvanor.ui.base.ActivityLifecycleAdapter;
import com.norvanor.ui.base.LifecycleRegistry;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Allows you to fetch content from a URL. It will limit the number of simultaneous
 * fetches with priority-based queuing.
 */
public class UrlFetcher {
    /**
     * Specifies the priority of this fetcher relative to any other fetchers. This influences which
     * fetches will be performed when there are more fetches than the maximum number allowed by the
     * queue.
     */
    public enum Priority {
        /**
         * Declaration order is the priority order. The comparator uses the enum's compareTo, so
         * HIGH sorts before MEDIUM before LOW and is polled first; reordering these constants
         * changes scheduling.
         */
        HIGH,
        MEDIUM,
        LOW,
    }
    /**
     * The number of simultaneous fetch requests that are allowed.
     */
    private static int maxConcurrent = 5;

    /**
     * A queue sorted by priority with FIFO inside the same priority.
     */
    private static PriorityQueue<FetchRequest> queue =
            new PriorityQueue<FetchRequest>(maxConcurrent, FetchRequest.COMPARATOR);

    /**
     * Requests that have been scheduled. If it's not in this set, it has been canceled. Used for
     * scheduling; no need for ordering here.
     */
    private static HashSet<FetchRequest> activeRequests = new HashSet<FetchRequest>(maxConcurrent);

    /**
     * A single outstanding preload task.
     */
    private static FetchTask preloadTask = null;

    /**
     * A priority queue for requests that may not actually be needed.
     */
    private static PriorityQueue<FetchRequest> preloadQueue =
            new PriorityQueue<FetchRequest>(maxConcurrent, FetchRequest.COMPARATOR);

    protected final Activity activity;
    protected final LifecycleRegistry listener;
    protected final int maxAge;
    protected final Priority priority;
    protected boolean useCache = true;

    /**
     * @param activity       This is the context for the fetch. If the activity is stopped, the request
     *                       will be canceled.
     * @param listener       Registry that reports the activity's lifecycle events
     * @param useCache       If true, allows cached responses up to maxAge; otherwise asks for no-cache
     * @param maxAge         If useCache is true, this is the maximum age in seconds of an accepted cached response
     * @param priority       Lets you specify the priority of this fetcher so it's optimized when other
     *                       things are fetching, too
     */
    public UrlFetcher(Activity activity, LifecycleRegistry listener, boolean useCache, int maxAge, Priority priority) {
        this.activity = activity;
        this.listener = listener;
        this.useCache = useCache;
        this.maxAge = maxAge;
        this.priority = priority;
        // Every fetcher registers its own StopListener, and each one cancels queued requests of
        // the destroyed activity across the shared static queues, not only this fetcher's.
        listener.register(new StopListener());
    }

    /**
     * Fetches bytes from the given URL.
     *
     * @return the fetched bytes, or null if the fetch was canceled
     * @throws IOException on error
     */
    public final byte[] fetchBytes(URL url) throws IOException, OutOfMemoryError {
        byte[] bytes = null;
        // enqueue blocks until the request is either scheduled or canceled. A canceled request is
        // never added to activeRequests, which is how the check below tells the two apart.
        FetchRequest request = enqueue(url);
        BufferedInputStream inputStream = null;
        synchronized (queue) {
            if (!activeRequests.contains(request)) {
                // This is the case where the request was accepted but canceled before it was
                // scheduled.
                return null;
            }
        }

        // onRequestFinished runs in finally so the slot is released even when connecting or
        // reading throws. Without it, every failure would permanently hold one of the
        // maxConcurrent slots.
        try {
            URLConnection connection = openConnection(url);
            inputStream = new BufferedInputStream(connection.getInputStream());

            // getContentLength returns -1 when the length is unknown; readBytes then falls back to
            // its 1024-byte default.
            int contentLength = connection.getContentLength();
            bytes = StreamUtils.readBytes(inputStream, contentLength);
            return bytes;
        } finally {
            onRequestFinished(request);
            StreamUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Fetches bytes from given URL and the response code
     *
     * @return the fetched bytes and response code of [0] and [1] respectively, or null if the fetch was canceled
     * @throws IOException on error
     */
    public final Object[] fetchWithStatus(URL url) throws IOException, OutOfMemoryError {
        Object[] result;
        BufferedInputStream inputStream = null;
        FetchRequest request = enqueue(url);
        synchronized (queue) {
            if (!activeRequests.contains(request)) {
                // This is the case where the request was accepted but canceled before it was
                // scheduled.
                return null;
            }
        }
        result = new Object[2];
        // -1 stays as the code when the connection is not an HttpURLConnection.
        result[1] = -1;

        try {
            URLConnection connection = openConnection(url);
            if (connection instanceof HttpURLConnection) {
                // Read before getInputStream. If getInputStream then throws, the IOException
                // propagates and this code is not returned.
                result[1] = ((HttpURLConnection) connection).getResponseCode();
            } else {
                Logger.warn("Not able to get the response code. Expected a HttpURLConnection");
            }
            inputStream = new BufferedInputStream(connection.getInputStream());

            int contentLength = connection.getContentLength();
            result[0] = StreamUtils.readBytes(inputStream, contentLength);
            return result;
        } finally {
            onRequestFinished(request);
            StreamUtils.closeQuietly(inputStream);
        }
    }


    /**
     * Fetches bytes from given URL and the response header fields
     *
     * @return the fetched bytes and response header fields of [0] and [1] respectively, or null if the fetch was canceled
     * @throws IOException on error
     */
    public final Object[] fetchWithHeaders(URL url) throws IOException, OutOfMemoryError {
        Object[] bytesAndHeaders = null;
        BufferedInputStream inputStream = null;
        FetchRequest request = enqueue(url);
        synchronized (queue) {
            if (!activeRequests.contains(request)) {
                // This is the case where the request was accepted but canceled before it was
                // scheduled.
                return null;
            }
        }

        bytesAndHeaders = new Object[2];

        try {
            URLConnection connection = openConnection(url);
            inputStream = new BufferedInputStream(connection.getInputStream());

            int contentLength = connection.getContentLength();
            byte[] bytes = StreamUtils.readBytes(inputStream, contentLength);

            Map<String, List<String>> headers = connection.getHeaderFields();
            bytesAndHeaders[0] = bytes;
            bytesAndHeaders[1] = headers;

            return bytesAndHeaders;
        } finally {
            onRequestFinished(request);
            StreamUtils.closeQuietly(inputStream);
        }
    }

    protected URLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // For example, maxAge 604800 sends "max-age=604800"; with useCache false the header is
        // "no-cache".
        connection.addRequestProperty("Cache-Control", useCache ? ("max-age=" + maxAge) : "no-cache");
        return connection;
    }

    private FetchRequest enqueue(URL url) {
        // Each request gets a new sequence, so two fetches of the same URL are separate entries in
        // the queue and in activeRequests.
        FetchRequest request = new FetchRequest(activity, priority, this, url);
        synchronized (queue) {
            Logger.debug("Queue add " + url);
            queue.add(request);
            // A real fetch supersedes a pending preload of the same URL. Only the first match is
            // removed.
            for (Iterator<FetchRequest> iterator = preloadQueue.iterator(); iterator.hasNext();) {
                FetchRequest other = iterator.next();
                if (other.url.equals(url)) {
                    Logger.debug("Preload remove existing " + url);
                    iterator.remove();
                    break;
                }
            }
            // If a slot is free, scheduleNext may mark this request ready before the wait below
            // begins.
            scheduleNext();
        }

        // The queue lock is released before waiting on the request. Locks are always taken queue
        // first, then request (here, in scheduleNext and in StopListener); taking them in the
        // other order could deadlock.
        synchronized (request) {
            while (!request.ready) {
                try {
                    // Interrupts are swallowed and the wait resumes, so the calling thread stays
                    // blocked until the request is scheduled or canceled.
                    request.wait();
                } catch (InterruptedException ignore) {}
            }
        }

        return request;
    }

    private static void onRequestFinished(FetchRequest request) {
        synchronized (queue) {
            Logger.debug("Queue finished " + request.url);
            activeRequests.remove(request);
            scheduleNext();
        }
    }

    private static void scheduleNext() {
        synchronized (queue) {
            // Run the request task if there is one queued and we have resources available.
            while (activeRequests.size() < maxConcurrent && !queue.isEmpty()) {
                FetchRequest request = queue.poll();
                Logger.debug("Queue scheduling " + request.url);
                activeRequests.add(request);
                synchronized (request) {
                    request.ready = true;
                    request.notifyAll();
                }
            }

            // Run preloading if nothing else is going on.
            if (activeRequests.isEmpty() && !preloadQueue.isEmpty() && preloadTask == null) {
                // Take the highest-priority preload.
                FetchRequest request = preloadQueue.poll();
                Logger.debug("Preload scheduling " + request.url);
                // FetchTask goes through fetchWithHeaders, so the preload is queued and counted
                // like a regular request, using its owner's activity and priority.
                preloadTask = new FetchTask(request.owner, request.url, new FetchCallback() {
                    @Override
                    public void onSuccess(byte[] body) {
                        synchronized (queue) {
                            // preloadTask is cleared under the queue lock so that the following
                            // scheduleNext can start the next preload.
                            preloadTask = null;
                            scheduleNext();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        synchronized (queue) {
                            preloadTask = null;
                            scheduleNext();
                        }
                    }
                });
                preloadTask.executeOnExecutor(ThreadPools.EXECUTOR);
            }
        }
    }

    private static final class FetchRequest {
        /**
         * Sequences grow by one per request, starting at Long.MIN_VALUE. Live requests therefore
         * differ by small amounts, and the comparator's subtraction yields FIFO order.
         */
        static final AtomicLong idCounter = new AtomicLong(Long.MIN_VALUE);
        public static final Comparator<FetchRequest> COMPARATOR = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                FetchRequest lhsRequest = (FetchRequest) lhs;
                FetchRequest rhsRequest = (FetchRequest) rhs;
                int result = lhsRequest.priority.compareTo(rhsRequest.priority);
                if (result == 0) {
                    // For example, sequences MIN_VALUE+3 and MIN_VALUE+7 give -4, and signum gives
                    // -1, so the earlier request comes first.
                    result = UiUtils.signum(lhsRequest.sequence - rhsRequest.sequence);
                }
                return result;
            }
        };
        public final Activity activity;
        public final Priority priority;
        public final UrlFetcher owner;
        public final URL url;
        final long sequence = idCounter.getAndIncrement();
        /**
         * Read and written only while holding this request's monitor. It is set by scheduleNext on
         * scheduling or by StopListener on cancel.
         */
        public boolean ready = false;

        public FetchRequest(Activity activity, Priority priority, UrlFetcher owner, URL url) {
            this.activity = activity;
            this.priority = priority;
            this.owner = owner;
            this.url = url;
        }

        /**
         * Identity is the sequence alone, so equals and hashCode agree for the HashSet, and
         * requests for the same URL never collide.
         */
        @Override
        public final int hashCode() {
            return (int) (sequence ^ (sequence >>> 32));
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            FetchRequest that = (FetchRequest) o;
            if (sequence != that.sequence)
                return false;
            return true;
        }
    }

    public interface FetchCallback {
        /**
         * Called when the fetch is successful.
         *
         * @param body the bytes
         */
        void onSuccess(byte[] body);

        /**
         * Called when the fetch is unsuccessful.
         *
         * @param error the error
         */
        void onError(Exception error);
    }


    private final static class StopListener extends ActivityLifecycleAdapter {
        @Override
        public final void onActivityDestroyed(Activity destroyedActivity) {
            synchronized (UrlFetcher.queue) {
                for (Iterator<FetchRequest> iterator = queue.iterator(); iterator.hasNext();) {
                    FetchRequest request = iterator.next();
                    if (destroyedActivity.equals(request.activity)) {
                        Logger.debug("Queue remove stopped " + request.url);
                        iterator.remove();
                        synchronized (request) {
                            request.ready = true;
                            request.notifyAll();
                        }
                    }
                }

                for (Iterator<FetchRequest> iterator = preloadQueue.iterator(); iterator.hasNext();) {
                    FetchRequest request = iterator.next();
                    if (destroyedActivity.equals(request.activity)) {
                        Logger.debug("Preload remove stopped " + request.url);
                        iterator.remove();
                    }
                }

                scheduleNext();
            }
        }
    }


    private static final class FetchResult {
        public byte[] body;
        public Exception error;
        public Map<String, List<String>> headers;
    }

    public static final class FetchTask extends AsyncTask {
        private final UrlFetcher owner;
        private final URL url;
        private final FetchCallback callback;

        @Override
        protected final Object doInBackground(Object[] params) {
            return doFetch();
        }

        @Override
        protected final void onPostExecute(Object fetchResultObject) {
            // Runs on the main thread after doFetch. A null callback drops the result.
            FetchResult fetchResult = (FetchResult) fetchResultObject;
            if (callback != null) {
                if (fetchResult.error == null) {
                    callback.onSuccess(fetchResult.body);
                } else {
                    callback.onError(fetchResult.error);
                }
            }
        }


        public FetchTask(UrlFetcher owner, URL url, FetchCallback callback) {
            this.owner = owner;
            this.url = url;
            this.callback = callback;
        }

        private FetchResult doFetch() {
            final FetchResult result = new FetchResult();
            try {
                Object[] bytesAndHeaders = owner.fetchWithHeaders(url);
                // A canceled fetch returns null. body then stays null with no error, so onSuccess
                // receives null.
                if(bytesAndHeaders!=null) {
                    if(bytesAndHeaders[0]!=null) {
                        result.body = (byte[]) bytesAndHeaders[0];
                    }
                    if(bytesAndHeaders[1]!=null) {
                        result.headers = (Map<String, List<String>>) bytesAndHeaders[1];
                    }
                }
            } catch (IOException e) {
                result.error = e;
                Logger.error(e, "SimpleHttpAsyncTask failed by IOE");
            } catch (OutOfMemoryError e) {
                // The OutOfMemoryError is turned into an Exception that keeps only its message, so
                // it reaches the callback through onError.
                result.error = new Exception(e.getMessage());
                Logger.error(e, "SimpleHttpAsyncTask failed by OOM");
                Alaskaki.getEventTracker().incrementOutOfMemory();
            } catch (Exception e) {
                result.error = new Exception(e.getMessage());
                Logger.error(e, "SimpleHttpAsyncTask failed");
            }
            return result;
        }
    }
}
