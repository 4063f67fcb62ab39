package com.norvanor.chat.core.filter;

import com.norvanor.async.Observer;
import com.norvanor.chat.core.Entity;
import com.norvanor.d.a.list.ElementList;
import com.norvanor.d.a.list.ListItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A window of consecutive ids over one element list: position i holds the element whose key is
 * getKey(baseId + i). Loading a new range tells the listener which rows came or went, and a change
 * of a shown row's value is told as a change of that row.
 */
public abstract class FilteredItemList<T extends Entity> {
    private final ElementList<T> source;
    /**
     * The rows read so far, held here so the source list (which holds its items weakly) keeps them
     * while they are shown.
     */
    public final Map<Long, ListItem<T>> cache = new HashMap<>();
    private final Map<Long, Observer> observers = new HashMap<>();
    private ItemListener listener;
    public long baseId;
    public int size;

    public FilteredItemList(ElementList<T> source) {
        this.source = source;
    }

    /**
     * The element key of the row with this id.
     */
    public abstract String getKey(long id);

    public final void setListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * The element at this position of the window; asked of the core on first use.
     */
    public final T get(int position) {
        final long id = this.baseId + position;
        ListItem<T> item = this.cache.get(id);
        if (item == null) {
            item = this.source.getOrCreateItem(getKey(id));
            Observer observer = new Observer() {
                @Override
                public final void onChanged() {
                    long row = id - FilteredItemList.this.baseId;
                    if (FilteredItemList.this.listener != null && row >= 0 && row < FilteredItemList.this.size) {
                        FilteredItemList.this.listener.onItemsChanged((int) row, 1);
                    }
                }
            };
            item.addObserver(observer);
            this.cache.put(id, item);
            this.observers.put(id, observer);
        }
        return item.getValue();
    }

    /**
     * Shows count rows starting at id start. Growing the window at either end is told as an
     * insertion, shrinking it at the end as a removal, and any other move as a reset.
     */
    public final void loadRange(long start, int count) {
        long oldBase = this.baseId;
        int oldSize = this.size;
        if (start == oldBase && count == oldSize) {
            return;
        }
        this.baseId = start;
        this.size = count;
        Iterator<Map.Entry<Long, ListItem<T>>> rows = this.cache.entrySet().iterator();
        while (rows.hasNext()) {
            Map.Entry<Long, ListItem<T>> row = rows.next();
            if (row.getKey() < start || row.getKey() >= start + count) {
                row.getValue().removeObserver(this.observers.remove(row.getKey()));
                rows.remove();
            }
        }
        if (this.listener == null) {
            return;
        }
        if (start == oldBase && count > oldSize) {
            this.listener.onItemsInserted(oldSize, count - oldSize);
        } else if (start == oldBase) {
            this.listener.onItemsRemoved(count, oldSize - count);
        } else if (start + count == oldBase + oldSize && count > oldSize) {
            this.listener.onItemsInserted(0, count - oldSize);
        } else {
            this.listener.onReset();
        }
    }
}
