package com.norvanor.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.norvanor.async.Lifecycle;
import com.google.common.base.Optional;

/**
 * Wraps the adapter of a list or grid. Each row the wrapped adapter makes is held in a container
 * frame, so a placeholder row can later turn into a real row in place; unwrapItemView gives the
 * row view back. While the wrapped adapter has no rows and placeholders are enabled, one row of
 * numColumns placeholder cells from the listener is shown. resume, pause and release start, stop
 * and reset the wrapped adapter when it has a lifecycle.
 */
public class ParticipantListAdapter extends BaseAdapter {

    /**
     * Makes the view of a placeholder cell.
     */
    public interface Listener {
        View createView(ViewGroup parent);
    }

    private final Context context;
    public final ListAdapter wrappedAdapter;
    public Optional<Listener> listener = Optional.absent();
    public int numColumns;
    public boolean enabled = true;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public ParticipantListAdapter(Context context, ListAdapter wrappedAdapter) {
        this.context = context;
        this.wrappedAdapter = wrappedAdapter;
        wrappedAdapter.registerDataSetObserver(observer);
    }

    private boolean showsPlaceholders() {
        return enabled && listener.isPresent() && wrappedAdapter.getCount() == 0;
    }

    @Override
    public int getCount() {
        return showsPlaceholders() ? numColumns : wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return position < wrappedAdapter.getCount() ? wrappedAdapter.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrappedAdapter.getCount() ? wrappedAdapter.getItemId(position) : -1L;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return wrappedAdapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < wrappedAdapter.getCount() ? wrappedAdapter.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !showsPlaceholders() && wrappedAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return position < wrappedAdapter.getCount() && wrappedAdapter.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowFrame container = convertView instanceof RowFrame ? (RowFrame) convertView : new RowFrame(context);
        View previous = unwrapItemView(container);
        View row;
        if (position < wrappedAdapter.getCount()) {
            // A placeholder is never handed to the wrapped adapter as its own old row.
            row = wrappedAdapter.getView(position, container.placeholder ? null : previous, container);
            container.placeholder = false;
        } else {
            row = container.placeholder && previous != null ? previous : listener.get().createView(container);
            container.placeholder = true;
        }
        if (row != previous) {
            container.removeAllViews();
            if (row.getParent() instanceof ViewGroup) {
                ((ViewGroup) row.getParent()).removeView(row);
            }
            container.addView(row);
        }
        return container;
    }

    /**
     * The row view held in a container this adapter made; any other view is given back as it is.
     */
    public static View unwrapItemView(View view) {
        if (view instanceof RowFrame) {
            return ((RowFrame) view).getChildCount() > 0 ? ((RowFrame) view).getChildAt(0) : null;
        }
        return view;
    }

    /**
     * The container of one row; placeholder tells whether it holds a placeholder cell.
     */
    private static final class RowFrame extends FrameLayout {
        boolean placeholder;

        RowFrame(Context context) {
            super(context);
        }
    }

    public void resume() {
        if (wrappedAdapter instanceof Lifecycle) {
            ((Lifecycle) wrappedAdapter).start();
        }
    }

    public void pause() {
        if (wrappedAdapter instanceof Lifecycle) {
            ((Lifecycle) wrappedAdapter).stop();
        }
    }

    public void release() {
        pause();
        wrappedAdapter.unregisterDataSetObserver(observer);
        if (wrappedAdapter instanceof MonitoredAdapter) {
            ((MonitoredAdapter) wrappedAdapter).reset();
        }
        listener = Optional.absent();
    }
}
