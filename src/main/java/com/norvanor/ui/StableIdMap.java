/*
 * Gives each key a long id that stays the same across assignIds calls for as long as the key
 * remains present. ids holds them in the order of the last key list.
 */
package com.norvanor.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StableIdMap<K> {
    private Map<K, Long> idMap = new HashMap();
    long[] ids = new long[0];

    public final void assignIds(List<K> keys) {
        int size = keys.size();
        Map<K, Long> newIdMap = new HashMap();
        long[] idArray = new long[keys.size()];
        for (int i = 0; i < size; i++) {
            K key = keys.get(i);
            Long id = this.idMap.get(key);
            if (id == null) {
                // A new key starts from its hash and steps up past any id already in use: hash 7
                // with 7 taken gets 8.
                long candidateId = (long) key.hashCode();
                while (this.idMap.containsValue(Long.valueOf(candidateId)) || newIdMap.containsValue(Long.valueOf(candidateId))) {
                    candidateId++;
                }
                id = Long.valueOf(candidateId);
            }
            idArray[i] = id.longValue();
            newIdMap.put(key, id);
        }
        // Keys missing from this list lose their ids.
        this.idMap = newIdMap;
        this.ids = idArray;
    }
}
