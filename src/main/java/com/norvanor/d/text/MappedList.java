/*
 * Maps each key of a source list to a value observable made by createValueSource, and exposes the
 * current values in key order. A key change marks keys and values stale, and a value change marks
 * only values stale. Either way observers are notified once until the next get, which rebuilds
 * lazily: updateKeys reconciles the entries map, then updateValues reads every entry.
 */
package com.norvanor.d.text;

import com.norvanor.async.DependencyTracker;
import com.norvanor.async.Observer;
import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.core.filter.BaseObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MappedList<K, V> extends BaseObservable
        implements Value {
    final Observer valueListener = new Observer() {
        @Override
        public final void onChanged() {
            MappedList.this.invalidateValues();
        }
    };
    private final Observer keyListener = new Observer() {
        @Override
        public final void onChanged() {
            // Repeated key notices before the next rebuild yield one notification.
            if (!MappedList.this.keysStale) {
                MappedList.this.keysStale = true;
                MappedList.this.invalidateValues();
            }
        }
    };
    /**
     * Example: old keys [a, b] and new keys [b, c, b]. b's entry is reused and taken out of the
     * old map, c is created and observed, and the second b is skipped. a stays in the old map and
     * loses the listener.
     */
    final Runnable updateKeys = new Runnable() {
        @Override
        public final void run() {
            Map<K, Value<V>> newEntries = new HashMap<>();
            List<K> keys = MappedList.this.keySource.get();
            int size = keys.size();
            for (int i = 0; i < size; i++) {
                K key = keys.get(i);
                if (newEntries.containsKey(key)) {
                    continue;
                }
                Value<V> entry = MappedList.this.entries.get(key);
                if (entry == null) {
                    entry = MappedList.this.createValueSource(key);
                    entry.addObserver(MappedList.this.valueListener);
                } else {
                    MappedList.this.entries.remove(key);
                }
                newEntries.put(key, entry);
            }
            for (Value<V> old : MappedList.this.entries.values()) {
                old.removeObserver(MappedList.this.valueListener);
            }
            MappedList.this.entries = newEntries;
            MappedList.this.keysStale = false;
        }
    };
    private final Runnable updateValues = new Runnable() {
        @Override
        public final void run() {
            ArrayList<V> values;
            MappedList<K, V> self = MappedList.this;
            if (self.keysStale) {
                // Keys are reconciled first, so every key has an entry when the values are read.
                DependencyTracker.runUntracked(self.updateKeys);
            }
            values = new ArrayList<>();
            List<K> keys = self.keySource.get();
            int size = keys.size();
            values.ensureCapacity(size);
            for (int i = 0; i < size; i++) {
                // Duplicate keys read the same entry, so the result has one value per key
                // position.
                values.add(self.entries.get(keys.get(i)).get());
            }
            self.values = values;
            self.valuesStale = false;
        }
    };
    Map<K, Value<V>> entries = new HashMap<>();
    final Value<List<K>> keySource;
    ArrayList<V> values = new ArrayList<>();
    /**
     * Both flags start true, so the first get builds everything.
     */
    boolean keysStale = true;
    boolean valuesStale = true;

    public abstract Value<V> createValueSource(K k);

    @Override
    public final Object get() throws ObservableException {
        DependencyTracker.recordDependency(this);
        if (this.valuesStale) {
            DependencyTracker.runUntracked(this.updateValues);
        }
        return this.values;
    }

    public MappedList(Value<List<K>> input) {
        this.keySource = input;
        this.keySource.addObserver(this.keyListener);
    }

    /**
     * Notifies only on the change from fresh to stale.
     */
    private void invalidateValues() {
        if (!this.valuesStale) {
            this.valuesStale = true;
            notifyObservers();
        }
    }
}
