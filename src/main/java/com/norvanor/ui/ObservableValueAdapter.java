/*
 * Feeds a list view from an observable Value that holds a list, caching the list and giving each
 * item a stable ID from the subclass's getKey. A change notification posts one refresh to a
 * handler on the constructing thread's looper. The refresh drops the cache and notifies views, and
 * the next getItems call reads the source again and reassigns IDs.
 */
package com.norvanor.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.ListAdapter;

import com.crashlytics.android.Crashlytics;
import com.norvanor.async.Observer;
import com.norvanor.async.Value;
import com.norvanor.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class ObservableValueAdapter<T, K> extends MonitoredAdapter<T> implements ListAdapter {
    private final Value<List<T>> source;
    private List<T> cachedItems;
    private final StableIdMap<K> keys = new StableIdMap<K>();
    private final Handler handler = new Handler(Looper.myLooper());
    /**
     * True while a refresh is posted but not yet run, so several changes before it runs cause a
     * single post.
     */
    private boolean dirty = false;

    public ObservableValueAdapter(final Value<List<T>> source) {
        super();
        com.google.common.base.Preconditions.checkNotNull(source);
        this.source = source;
        this.source.addObserver(changeListener);
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            cachedItems = null;
            dirty = false;
            notifyDataSetChanged();
        }
    };

    private final Observer changeListener = new Observer() {
        @Override
        public void onChanged() {
            if (!dirty) {
                dirty = true;
                handler.post(refreshTask);
            }
        }
    };

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions are logged and sent to Crashlytics instead of thrown, and null is
        // returned.
        if (position >= 0 && position < getCount()) {
            return getItems().get(position);
        } else {
            final IndexOutOfBoundsException e = new IndexOutOfBoundsException(
                "ObservableValueAdapter: Invalid item request - position: " + position + ", size: " + getCount());
            Logger.error(e);
            Crashlytics.logException(e);
            return null;
        }
    }

    public List<T> getItems() {
        if (cachedItems == null) {
            cachedItems = source.get();

            final List<K> ks = new ArrayList<K>();
            for (final T item : cachedItems) {
                ks.add(getKey(item));
            }
            keys.assignIds(ks);
        }
        return cachedItems;
    }

    @Override
    public long getItemId(int position) {
        // Called for its side effect: it rebuilds the cache and IDs after a refresh, so keys.ids
        // matches the current list before it is read.
        getItems();
        if (position < keys.ids.length && position >= 0) {
            return keys.ids[position];
        }
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    protected abstract K getKey(T item);
}
