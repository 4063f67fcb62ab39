// Stand-in for the ads SDK's shrunk merger registry (no registry serves it): which StringMerger joins
// two values of a timing-log parameter; keys without one take the later value.
package com.elvefen.android.ads.internal;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MergerRegistry {
    private final Map<String, StringMerger> mergers = new ConcurrentHashMap<>();

    public void register(String key, StringMerger merger) {
        mergers.put(key, merger);
    }

    public StringMerger mergerFor(String key) {
        StringMerger merger = mergers.get(key);
        return merger != null ? merger : StringMerger.LAST_WINS;
    }

    /** The parent's params with the child's merged over them. */
    public Map<String, String> mergeMaps(Map<String, String> child, Map<String, String> parent) {
        Map<String, String> merged = new LinkedHashMap<>(parent);
        for (Map.Entry<String, String> entry : child.entrySet()) {
            String key = entry.getKey();
            merged.put(key, mergerFor(key).merge(parent.get(key), entry.getValue()));
        }
        return merged;
    }
}
