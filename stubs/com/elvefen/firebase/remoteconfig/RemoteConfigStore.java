// Stand-in for Firebase remote config (remote config kit): namespaced values kept in memory; with no server to reach, a fetch brings no new values and completes at once; a key with no value is an error, so callers fall back to their own defaults.
package com.elvefen.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RemoteConfigStore {
    private static RemoteConfigStore instance;

    private final Map<String, Map<String, String>> active = new HashMap<>();
    private final Info info = new Info();

    public static synchronized RemoteConfigStore getInstance() {
        if (instance == null) {
            instance = new RemoteConfigStore();
        }
        return instance;
    }

    public synchronized void setDefaults(String namespace) {
        if (!active.containsKey(namespace)) {
            active.put(namespace, new HashMap<String, String>());
        }
    }

    /** With no server to reach, a fetch brings nothing new: it records its time and succeeds. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (this) {
            info.fetchTimeMillis = System.currentTimeMillis();
        }
        source.setResult(null);
        return source.getTask();
    }

    /** Makes fetched values active; a fetch here brings none, so there is nothing to activate. */
    public synchronized boolean activateFetched() {
        return false;
    }

    public boolean getBoolean(String key, String namespace) {
        String value = value(key, namespace);
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return false;
        }
        throw new IllegalArgumentException("value of " + key + " is not a boolean: " + value);
    }

    public long getLong(String key, String namespace) {
        return Long.parseLong(value(key, namespace).trim());
    }

    public String getString(String key, String namespace) {
        return value(key, namespace);
    }

    public synchronized Set<String> getKeysByPrefix(String prefix, String namespace) {
        Set<String> keys = new TreeSet<>();
        Map<String, String> values = active.get(namespace);
        if (values != null) {
            for (String key : values.keySet()) {
                if (prefix == null || key.startsWith(prefix)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    public synchronized Info getInfo() {
        return info;
    }

    private synchronized String value(String key, String namespace) {
        Map<String, String> values = active.get(namespace);
        String value = values == null ? null : values.get(key);
        if (value == null) {
            throw new IllegalArgumentException("no value for " + key + " in " + namespace);
        }
        return value;
    }

    public static class Info {
        long fetchTimeMillis = -1L;

        public long getFetchTimeMillis() {
            return fetchTimeMillis;
        }
    }
}
