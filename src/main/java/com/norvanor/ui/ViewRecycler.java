package com.norvanor.ui;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A class to encapsulate caches of view instances, grouped by view type. It also listens for
 * memory trim events to drop the cache.
 */
public final class ViewRecycler implements ComponentCallbacks2 {

    /**
     * Soft references let the system reclaim a whole type's cache under memory pressure. recycle
     * then starts a fresh one.
     */
    final SparseArray<SoftReference<RecycledViews>> cache = new SparseArray<>();

    /**
     * Recycle an instance for use later, if a view instance is no longer being used. Can be used several times.
     * @param type The type of view that we are storing.
     * @param keyId The id of a keyed view. Should always be used if a view instance can possibly be
     *              added twice.
     *              use -1 if this value is unneeded. If an id is provided but there is already a
     *              view instance with that id stored, the view is stored as an unkeyed view.
     * @param view The view instance that should be recycled.
     */
    public void recycle(int type, long keyId, View view) {
        SoftReference<RecycledViews> recycledItem = cache.get(type);
        RecycledViews recycledViews = null;
        if (recycledItem != null) {
            recycledViews = recycledItem.get();
        }
        // A reference whose contents were reclaimed is replaced, just like a missing one.
        if (recycledItem == null || recycledItem.get() == null) {
            recycledViews = new RecycledViews();
            cache.put(type, new SoftReference<>(recycledViews));
        }
        // A -1 key or an already used key goes to the unkeyed list, so an earlier keyed view is
        // never replaced.
        if (keyId == -1 || recycledViews.keyedViews.containsKey(keyId)) {
            // store as an unkeyed view
            recycledViews.views.add(view);
        } else {
            recycledViews.keyedViews.put(keyId, view);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
            // Only these trim levels clear the cache; the others keep it.
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
                // drop the entire cache
                cache.clear();
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // do nothing
    }

    @Override
    public void onLowMemory() {
        // do nothing
    }

    public static final class RecycledViews {
        ArrayList<View> views;
        Map<Long, View> keyedViews;

        RecycledViews() {
            views = new ArrayList<>();
            keyedViews = new HashMap<>();
        }
    }
}
