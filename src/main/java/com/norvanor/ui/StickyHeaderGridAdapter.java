/*
 * Flattens the sections of an observable list into one item array for a sticky-header grid, with
 * per-section sizes, stable item ids and an observable item count per header. Grid cells go
 * through a ParticipantListAdapter constructed with the inner itemAdapter, and header views go
 * through headerAdapter; both call back into the abstract create and bind methods. Source changes
 * are coalesced: the observer posts one refresh on the executor, which drops the cached sections,
 * rebuilds and notifies. resume and pause start and stop the inner adapters, and release tears
 * everything down, after which the adapter cannot be used.
 */
package com.norvanor.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvanor.async.ObservableException;
import com.norvanor.async.Observer;
import com.norvanor.async.Value;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TaskExecutor;
import com.google.common.base.Optional;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class StickyHeaderGridAdapter<T, K, Sk> extends BaseAdapter implements StickyGridHeadersBaseAdapter {
    /**
     * Items of all sections in order, indexed by grid position; idMap.ids is aligned with it.
     */
    Object[] items;
    /**
     * True while a refresh is posted but has not yet run, so a burst of changes posts only one
     * task.
     */
    private boolean loading = false;
    final StableIdMap<K> idMap = new StableIdMap();
    private final Observer dataListener = new Observer() {
        @Override
        public final void onChanged() {
            if (!StickyHeaderGridAdapter.this.loading) {
                StickyHeaderGridAdapter.this.loading = true;
                StickyHeaderGridAdapter.this.handler.post(StickyHeaderGridAdapter.this.refreshTask);
            }
        }
    };
    private final Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            // Clearing sections makes rebuild read the source again, and resetting the flag lets
            // the next change post a new refresh.
            StickyHeaderGridAdapter.this.sections = null;
            StickyHeaderGridAdapter.this.loading = false;
            StickyHeaderGridAdapter.this.rebuild();
            // release sets headerAdapter to null.
            if (StickyHeaderGridAdapter.this.headerAdapter != null) {
                StickyHeaderGridAdapter.this.headerAdapter.notifyDataSetChanged();
            }
            StickyHeaderGridAdapter.this.notifyDataSetChanged();
        }
    };
    private MonitoredAdapter itemAdapter = new MonitoredAdapter() {
        @Override
        public final int getCount() {
            return StickyHeaderGridAdapter.this.items.length;
        }

        @Override
        public final Object getItem(int position) {
            return (position < 0 || position >= getCount()) ? null : StickyHeaderGridAdapter.this.items[position];
        }

        @Override
        public final long getItemId(int position) {
            // Index-aligned with items because rebuild passes keys in item order.
            return StickyHeaderGridAdapter.this.idMap.ids[position];
        }

        @Override
        protected final void bindView(View view, Object item) throws ObservableException {
            StickyHeaderGridAdapter.this.bindItem(view, (T) item);
        }

        @Override
        public final int getViewTypeCount() {
            return StickyHeaderGridAdapter.this.getViewTypeCount();
        }

        @Override
        public final int getItemViewType(int position) {
            return StickyHeaderGridAdapter.this.getItemViewType(position);
        }

        @Override
        protected final View createView(int position, View view, ViewGroup container) {
            // Builds a fresh view for the position's view type; the recycled view argument is not
            // used here.
            return StickyHeaderGridAdapter.this.createItemView(container, getItemViewType(position));
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }
    };
    private MonitoredAdapter headerAdapter = new MonitoredAdapter() {
        @Override
        public final int getCount() {
            return StickyHeaderGridAdapter.this.sections.size();
        }

        @Override
        public final Object getItem(int position) {
            Section<T, Sk> sec;
            // Out-of-range positions, a null section or an index error all yield null; only the
            // index error is logged.
            if (position >= 0) {
                try {
                    if (position < StickyHeaderGridAdapter.this.sections.size()) {
                        sec = StickyHeaderGridAdapter.this.sections.get(position);
                        if (sec != null) {
                            return sec.header;
                        }
                    }
                } catch (IndexOutOfBoundsException ex) {
                    Logger.error(ex, "Ignoring a bad position in the grid headers: " + position + " having current size : " + StickyHeaderGridAdapter.this.sections.size(), new Object[0]);
                }
            }
            return null;
        }

        @Override
        public final long getItemId(int position) {
            // Header ids are positions and hasStableIds is false, unlike items.
            return (long) position;
        }

        @Override
        protected final View createView(int position, View view, ViewGroup container) {
            return StickyHeaderGridAdapter.this.createHeaderView();
        }

        @Override
        protected final void bindView(View view, Object item) throws ObservableException {
            StickyHeaderGridAdapter.this.bindHeader(view, (Sk) item);
        }

        @Override
        public final boolean hasStableIds() {
            return false;
        }
    };
    /**
     * Keyed by header; rebuild reuses the existing ObservableValue for a header, so anything
     * holding it sees the new counts.
     */
    private Map<Sk, ObservableValue<Integer>> headerCounts = new HashMap();
    private final Value<List<Section<T, Sk>>> source;
    public ParticipantListAdapter gridAdapter;
    private final TaskExecutor handler;
    protected List<Section<T, Sk>> sections;
    protected int[] sectionSizes;

    protected abstract View createHeaderView();

    protected abstract View createItemView(ViewGroup viewGroup, int viewType);

    protected abstract K getKey(T t);

    protected abstract void bindHeader(View view, Sk item) throws ObservableException;

    protected abstract void bindItem(View view, T item) throws ObservableException;

    /**
     * The observer is registered before the first rebuild, which loads the sections synchronously.
     */
    public StickyHeaderGridAdapter(Context context, Value<List<Section<T, Sk>>> source, TaskExecutor executor) {
        this.source = source;
        this.source.addObserver(this.dataListener);
        this.gridAdapter = new ParticipantListAdapter(context, this.itemAdapter);
        this.handler = executor;
        rebuild();
    }

    @Override
    public final int getCount() {
        return this.items.length;
    }

    @Override
    public final T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position < 0 || position >= this.items.length) ? null : (T) this.items[position];
    }

    private void rebuild() {
        // Does nothing while sections is cached; only a null sections, as at construction or after
        // refreshTask, triggers a reload.
        if (this.sections == null) {
            try {
                this.sections = this.source.get();
            } catch (ObservableException e) {
                Logger.error(e, "Unable to load the grid sections", new Object[0]);
                // A failing source gives an empty grid instead of propagating the exception.
                this.sections = new ArrayList();
            }
            // A null result leaves the items, sizes, ids and counts from the last build in place.
            if (this.sections != null) {
                int itemCount = 0;
                for (Section<T, Sk> section : this.sections) {
                    itemCount += section.items.size();
                }
                Object[] newItems = new Object[itemCount];
                int offset = 0;
                for (Section<T, Sk> section : this.sections) {
                    for (T item : section.items) {
                        newItems[offset] = item;
                        offset++;
                    }
                }
                List<K> keys = new ArrayList(newItems.length);
                for (Object element : newItems) {
                    keys.add(getKey((T) element));
                }
                Map map = new HashMap();
                Map<Object, Integer> counts = new HashMap();
                for (int i = 0; i < this.sections.size(); i++) {
                    Section<T, Sk> section = this.sections.get(i);
                    Object header = section.header;
                    Integer previous = counts.get(header);
                    // Sections that share a header add up: sections A(3), B(2), A(4) give A = 3
                    // then 7 and B = 2, and the single observable for A ends at 7.
                    int count = section.items.size() + (previous == null ? 0 : previous.intValue());
                    counts.put(header, Integer.valueOf(count));
                    ObservableValue<Integer> observable = (ObservableValue) map.get(header);
                    if (observable == null) {
                        // Falls back to the observable from the previous build, or one handed out
                        // by getHeaderCount, before creating a new one.
                        observable = (ObservableValue) this.headerCounts.get(header);
                    }
                    if (observable == null) {
                        observable = new ObservableValue(Integer.valueOf(0));
                    }
                    observable.setValue(Integer.valueOf(count));
                    map.put(header, observable);
                }
                // Sizes are per section, not merged by header: the example above gives [3, 2, 4].
                int[] newSectionSizes = new int[this.sections.size()];
                for (int i = 0; i < this.sections.size(); i++) {
                    newSectionSizes[i] = this.sections.get(i).items.size();
                }
                // New state is published only after every part is computed. Headers absent from
                // this build drop out of headerCounts.
                this.sectionSizes = newSectionSizes;
                this.headerCounts = map;
                this.idMap.assignIds(keys);
                this.items = newItems;
            }
        }
    }

    protected final int getHeaderCount(Sk key) throws ObservableException {
        ObservableValue<Integer> observable = (ObservableValue) this.headerCounts.get(key);
        // An unknown header gets a zero observable stored in the map, which the next rebuild finds
        // and updates if that header appears.
        if (observable == null) {
            observable = new ObservableValue(Integer.valueOf(0));
            this.headerCounts.put(key, observable);
        }
        return ((Integer) observable.get()).intValue();
    }

    @Override
    public final long getItemId(int position) {
        // Throws for a position outside the ids from the last build.
        return this.idMap.ids[position];
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final int getNumHeaders() {
        // One header per section, even when sections share a header.
        return this.sectionSizes.length;
    }

    @Override
    public final int getCountForHeader(int index) {
        return this.sectionSizes[index];
    }

    @Override
    public final View getView(int position, View view, ViewGroup container) {
        // Cells are drawn by gridAdapter, which was constructed with itemAdapter.
        return this.gridAdapter.getView(position, view, container);
    }

    @Override
    public final View getHeaderView(int position, View view, ViewGroup container) {
        return this.headerAdapter.getView(position, view, container);
    }

    public final void setListener(ParticipantListAdapter.Listener participantListener) {
        // A null listener becomes Optional.absent.
        this.gridAdapter.listener = Optional.fromNullable(participantListener);
    }

    public final void setNumColumns(int numColumns) {
        this.gridAdapter.numColumns = numColumns;
    }

    public final void enable() {
        this.gridAdapter.enabled = true;
    }

    public final void disable() {
        this.gridAdapter.enabled = false;
    }

    public final void resume() {
        this.gridAdapter.resume();
        this.itemAdapter.start();
        this.headerAdapter.start();
    }

    public final void pause() {
        this.gridAdapter.pause();
        this.itemAdapter.stop();
        this.headerAdapter.stop();
    }

    /**
     * The observer is removed and the pending refresh cancelled before state is cleared, so no
     * rebuild runs on the released adapter.
     */
    public final void release() {
        this.gridAdapter.release();
        this.source.removeObserver(this.dataListener);
        this.sections = null;
        this.items = null;
        this.handler.remove(this.refreshTask);
        this.itemAdapter.reset();
        this.itemAdapter = null;
        this.headerAdapter.reset();
        this.headerAdapter = null;
        this.gridAdapter = null;
        this.headerCounts.clear();
    }
}
