package com.norvanor.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The executors the app's AsyncTasks run on: images from the network load apart from images read
 * from local storage, so slow downloads do not hold up decoding of local files.
 */
public final class ThreadPools {
    /** General work off the main thread. */
    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;
    /** Low-priority background work, one task at a time. */
    public static final ExecutorService BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor(threads("background"));
    /** Decoding of local images and thumbnails. */
    public static final ExecutorService THUMBNAIL_EXECUTOR = Executors.newFixedThreadPool(2, threads("thumbnail"));
    private static final ExecutorService NETWORK_EXECUTOR = Executors.newFixedThreadPool(3, threads("network-image"));

    private ThreadPools() {
    }

    /**
     * The executor for loading the image at location: the network pool for http(s) addresses,
     * the local pool otherwise; serial runs the tasks one after another instead.
     */
    public static Executor getExecutor(String location, boolean serial) {
        if (serial) {
            return AsyncTask.SERIAL_EXECUTOR;
        }
        if (location != null && (location.startsWith("http://") || location.startsWith("https://"))) {
            return NETWORK_EXECUTOR;
        }
        return THUMBNAIL_EXECUTOR;
    }

    public static Executor executorFor(String location) {
        return getExecutor(location, false);
    }

    private static ThreadFactory threads(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
