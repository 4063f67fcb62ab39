/*
 * Adapts a PageableCursor to a ListAdapter. It holds the items loaded so far and asks the cursor
 * for the next page as the list nears or passes the loaded end. It also observes the cursor:
 * onChanged reloads the range up to the cursor's version and decides whether more pages remain,
 * and start and stop gate that reload.
 */
package com.norvanor.ui;

import android.widget.ListAdapter;

import com.norvanor.async.ObservableException;
import com.norvanor.async.Observer;
import com.norvanor.async.PageableCursor;

import java.util.List;

public abstract class PagedAdapter<T> extends MonitoredAdapter<T> implements ListAdapter, Observer {
    private final int pageSize;
    public boolean autoLoad;
    private boolean hasMore;
    private boolean initialized;
    private boolean loadRequested;
    private List<T> items;
    protected final PageableCursor<T> source;

    public PagedAdapter(PageableCursor<T> source, int pageSize) {
        this.autoLoad = true;
        this.hasMore = true;
        this.source = source;
        source.addObserver(this);
        this.pageSize = pageSize;
        try {
            // A version of 0 loads one page; any other version loads everything up to the version.
            // On failure, items stays null and initialized stays false, so getCount reports 0.
            this.items = source.getRange(0, source.getVersion() == 0 ? pageSize : source.getVersion());
            this.initialized = true;
        } catch (ObservableException e) {
        }
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        try {
            int size = this.items.size();
            // Past the loaded end, a page is requested and null returned; the items arrive later
            // through onChanged. With size 40 and pageSize 20, position 40 requests [40, 60).
            if (size <= position) {
                if (this.autoLoad && this.hasMore && !this.source.isLoading()) {
                    this.loadRequested = true;
                    this.source.getRange(size, this.pageSize + size);
                }
                return null;
            } else if (this.autoLoad && this.hasMore && !this.source.isLoading() && position == size - 10) {
                // Prefetch the next page when nearing the end of the loaded items
                this.loadRequested = true;
                this.source.getRange(size, this.pageSize + size);
                return this.items.get(position);
            } else {
                return this.items.get(position);
            }
        } catch (ObservableException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted before them.
        return (long) position;
    }

    @Override
    public final void onChanged() {
        try {
            if (this.initialized) {
                int oldSize = this.items.size();
                if (this.source.getVersion() > 0) {
                    this.items = this.source.getRange(0, this.source.getVersion());
                } else if (this.source.getVersion() == 0) {
                    this.items.clear();
                }
                // More pages are assumed unless three things all hold: a load was requested, the
                // size did not grow, and the version is at least the count.
                if (!this.loadRequested || oldSize != this.items.size() || this.source.getVersion() < this.source.count()) {
                    this.hasMore = true;
                } else {
                    this.hasMore = false;
                }
                notifyDataSetChanged();
            }
        } catch (ObservableException e) {
        }
    }

    @Override
    public final void start() {
        try {
            super.start();
            this.initialized = true;
            this.items = this.source.getRange(0, Math.max(this.pageSize, this.source.getVersion()));
        } catch (ObservableException e) {
        }
    }

    @Override
    public final void stop() {
        super.stop();
        // While stopped, onChanged ignores cursor changes; start reloads at least one page.
        this.initialized = false;
    }
}
