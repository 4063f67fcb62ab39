/*
 * Keeps a cached list of RemoteViews rows and matching item ids for an app widget's collection
 * view, built from a data source that a subclass supplies. The constructor posts a runnable to the
 * main looper that creates the data source and an ObservableMonitor whose evaluate() runs
 * updateWidgets. updateWidgets builds every row with createRowView and populateView, and gives
 * each row an id by its getKey key. It then swaps the lists under the object lock and asks the
 * widget manager to reload only when the rows differ. getCount, getViewAt and getItemId
 * synchronize on that same lock.
 */
package com.norvanor.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.norvanor.R;
import com.norvanor.async.Observer;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.log.Logger;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.ObservableValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractListWidgetFactory<T, K> implements RemoteViewsService.RemoteViewsFactory, Observer {
    /**
     * Created as true on first use and set to false after each finished rebuild; a rebuild skipped
     * by isBusy leaves it as it was.
     */
    private ObservableValue<Boolean> pendingFlag;
    protected ObservableMonitor refreshTask;
    private boolean destroyed = false;
    private final Context context;
    private Value<List<T>> dataSource;
    private final Handler handler;
    /**
     * Maps each key to the id it was last given, so a row keeps its id across rebuilds for as long
     * as its key stays in the list.
     */
    private Map<K, Long> idMap;
    private final int listViewId;
    private List<Long> itemIds;
    private List<RemoteViews> rowViews;
    private final int widgetId;

    public AbstractListWidgetFactory(Context context, int widgetId) {
        this.rowViews = new ArrayList();
        this.itemIds = new ArrayList();
        this.idMap = new HashMap();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.widgetId = widgetId;
        this.listViewId = R.id.chatslist;
        // dataSource and refreshTask stay null until this runnable runs on the main thread;
        // updateWidgets is only called from refreshTask's evaluate(), so it never runs before
        // dataSource is set.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                AbstractListWidgetFactory.this.dataSource = AbstractListWidgetFactory.this.createDataSource();
                AbstractListWidgetFactory.this.refreshTask = new ObservableMonitor() {
                    @Override
                    protected final void evaluate() throws ObservableException {
                        AbstractListWidgetFactory.this.updateWidgets();
                    }
                };
                AbstractListWidgetFactory.this.refreshTask.start();
            }
        });
    }

    protected abstract Value<List<T>> createDataSource();

    protected abstract RemoteViews createRowView();

    protected abstract K getKey(T t);

    /**
     * Left empty because rows are already rebuilt in updateWidgets before onChanged prompts the
     * host to read them again.
     */
    @Override
    public void onDataSetChanged() {
    }

    /**
     * Subclasses return true to skip a rebuild, which keeps the current rows, ids and pending flag
     * unchanged.
     */
    protected boolean isBusy() throws ObservableException {
        return false;
    }

    private void updateWidgets() throws ObservableException {
        boolean changed = true;
        if (isBusy()) {
            Logger.debug("WIDGET: update suppressed due to pending state");
            return;
        }
        List<RemoteViews> newViews = new ArrayList();
        List<Long> newIds = new ArrayList();
        List<T> values = (List) this.dataSource.get();
        Map<K, Long> newMap = new HashMap();
        int size = values.size();
        for (int ii = 0; ii < size; ii++) {
            T value = values.get(ii);
            RemoteViews rv = createRowView();
            populateView(rv, value);
            newViews.add(rv);
            K key = getKey(value);
            // Keep the id previously given to this key, otherwise derive one from its hash.
            Long id = (Long) this.idMap.get(key);
            if (id == null) {
                // Example: a new key whose hashCode is 42, while 42 is already held in the old or
                // new map, gets 43 or the next free value after it; containsValue scans every
                // entry, so each new key costs time linear in the map size.
                long fallback = (long) key.hashCode();
                while (this.idMap.containsValue(Long.valueOf(fallback)) || newMap.containsValue(Long.valueOf(fallback))) {
                    fallback++;
                }
                id = Long.valueOf(fallback);
            }
            newIds.add(id);
            newMap.put(key, id);
        }
        // The swap uses the same lock as the getters. idMap and itemIds are always replaced, but
        // rowViews is kept when ObjectUtil.areEqual reports the new list equal, and in that case
        // no reload is requested.
        synchronized (this) {
            this.idMap = newMap;
            this.itemIds = newIds;
            if (ObjectUtil.areEqual(this.rowViews, newViews)) {
                changed = false;
            } else {
                this.rowViews = newViews;
            }
        }
        if (((Boolean) getPendingFlag().get()).booleanValue()) {
            Logger.debug("WIDGET: clearing pending flag");
        }
        getPendingFlag().setValue(false);
        if (changed) {
            onChanged();
        }
    }

    private ObservableValue<Boolean> getPendingFlag() {
        if (this.pendingFlag == null) {
            this.pendingFlag = new ObservableValue<Boolean>(true) {
            };
        }
        return this.pendingFlag;
    }

    protected abstract void populateView(RemoteViews views, T t) throws ObservableException;

    @Override
    public void onCreate() {
        this.destroyed = false;
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
    }

    @Override
    public synchronized int getCount() {
        return this.rowViews.size();
    }

    @Override
    public final synchronized RemoteViews getViewAt(int position) {
        // A position past the end, for example after the list shrank between getCount and this
        // call, gets a fresh blank row instead of an exception.
        return position < this.rowViews.size() ? (RemoteViews) this.rowViews.get(position) : createRowView();
    }

    @Override
    public synchronized long getItemId(int position) {
        // -1 is returned for a position past the end of itemIds.
        return position < this.itemIds.size() ? ((Long) this.itemIds.get(position)).longValue() : -1;
    }

    @Override
    public boolean hasStableIds() {
        // True matches updateWidgets, which reuses the id already held for each key.
        return true;
    }

    @Override
    public final void onChanged() {
        Logger.debug("WIDGET: notifyAppWidgetViewDataChanged " + this.widgetId);
        // The host answers this by calling onDataSetChanged and then reading the rows again
        // through getCount and getViewAt.
        AppWidgetManager.getInstance(this.context).notifyAppWidgetViewDataChanged(this.widgetId, this.listViewId);
    }
}
