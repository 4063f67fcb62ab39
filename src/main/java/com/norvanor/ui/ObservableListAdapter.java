package com.norvanor.ui;

import android.widget.ListAdapter;

import com.norvanor.async.IndexedListValue;
import com.norvanor.async.Observer;

/**
 * Implements an adapter that is driven by an IndexedListValue.
 * Transform the data in the observable list to view the UI - subclass must override getView
 * to provide that mapping.
 */
@Deprecated
public abstract class ObservableListAdapter<T> extends MonitoredAdapter<T> implements ListAdapter, Observer {

    /** Observable value that provides data for this adapter. */
    private final IndexedListValue<T> source;

    /** 
     * Initializes this implementation with an observable value.
     * 
     * @param source IndexedListValue instance to act as a source adapter
     */
    public ObservableListAdapter(final IndexedListValue<T> source) {
        super();
        this.source = source;
        // From here on the source holds a reference to this adapter.
        this.source.addObserver(this);
    }

    @Override
    public final void onChanged() {
        // Each change refreshes at once, on whatever thread calls onChanged.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public T getItem(final int position) {
        return source.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position is the id, so ids move when items shift. That is why hasStableIds returns
        // false.
        return position;
    }

    /** 
     * This class doesn't assign IDs for the source items; the position is used instead.
     * 
     * @return value indicating if the child items have assigned unique IDs or not.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

}
