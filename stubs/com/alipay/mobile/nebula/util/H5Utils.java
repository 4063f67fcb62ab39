// Stand-in for the H5 container's utilities (no registry serves it): providers registered by
// name, named executors and the main thread.
package com.alipay.mobile.nebula.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class H5Utils {
    private static final Map<String, Object> providers = new ConcurrentHashMap<>();
    private static final Map<String, Executor> executors = new ConcurrentHashMap<>();

    private H5Utils() {
    }

    public static void setProvider(String name, Object provider) {
        providers.put(name, provider);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProvider(String name) {
        return (T) providers.get(name);
    }

    public static synchronized Executor getExecutor(String name) {
        Executor executor = executors.get(name);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            executors.put(name, executor);
        }
        return executor;
    }

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
