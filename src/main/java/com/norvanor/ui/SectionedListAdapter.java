package com.norvanor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.norvanor.R;
import com.norvanor.async.DependencyTracker;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Observer;
import com.norvanor.async.Value;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Adapter for sectioned lists.
 *
 * @param <T> item type
 */
@Deprecated
public abstract class SectionedListAdapter<T> extends MonitoredAdapter<T> implements ListAdapter, Observer
{
    private final Value<List<T>> source;
    /**
     * The TreeMap keeps keys in ascending order, so sections are shown in key order no matter what
     * order the source gives.
     */
    private final TreeMap<Integer, List<T>> sections = new TreeMap<Integer, List<T>>();
    /**
     * Each section is a null header slot followed by its items. For example, keys 2 to a, b and 1
     * to c give [null, c, null, a, b]. Source items must not be null, because null marks a header.
     */
    private final List<T> flatItems = new LinkedList<T>();


    /**
     * Create a new adapter
     *
     * @param source the source of items, observed.
     */
    public SectionedListAdapter(Value<List<T>> source)
    {
        this.source = source;
        this.source.addObserver(this);
        rebuild();
    }


    private void rebuild()
    {
        // Everything is rebuilt from scratch on every change. There is no incremental update.
        sections.clear();

        for (T item : source.get())
        {
            final int sectionKey = getSectionKey(item);
            List<T> section = sections.get(sectionKey);

            if (section == null)
            {
                section = new LinkedList<T>();
                sections.put(sectionKey, section);
            }

            section.add(item);
        }

        flatItems.clear();

        for (int sectionKey : sections.keySet())
        {
            flatItems.add(null);
            for (T item : sections.get(sectionKey))
            {
                flatItems.add(item);
            }
        }
    }


    @Override
    public final int getCount()
    {
        DependencyTracker.recordDependency(source);
        return flatItems.size();
    }


    @Override
    public final T getItem(int position)
    {
        DependencyTracker.recordDependency(source);

        // Any position out of range returns null, which getView and isEnabled then treat as a
        // header.
        return !flatItems.isEmpty() && position >= 0 && position < flatItems.size() ? flatItems.get(position) : null;
    }


    @Override
    public long getItemId(int position)
    {
       // The id is the position. hasStableIds is false because positions shift on every rebuild.
       return position;
    }


    @Override
    public boolean hasStableIds()
    {
        return false;
    }


    @Override
    public final void onChanged()
    {
        // changes to anything... just rebuild and update the list.
        rebuild();
        // The rebuild must finish before notifying, so the list reads the new flatItems.
        notifyDataSetChanged();
    }


    /**
     * section headers are rendered with createHeaderView/bindHeaderView, other rows with super.getView
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        if (getItem(position) != null)
        {
            // Item rows go through MonitoredAdapter, which gives each row its own monitor.
            return super.getView(position, convertView, parent);
        }
        else
        {
            final List<T> sectionItems;
            final int sectionKey;

            // The header's key comes from the next row, the first item of its section. A section
            // is created only when an item is added, so every header has one.
            sectionKey = getSectionKey(getItem(position + 1));
            DependencyTracker.recordDependency(source);
            sectionItems = sections.get(sectionKey);

            final ListHeaderView headerView = createHeaderView((ListHeaderView)convertView);
            ObservableMonitor m = (ObservableMonitor)headerView.getTag(R.id.observable_monitor);

            // Stops the monitor left on the recycled header, so the earlier section no longer
            // binds into it.
            if (m != null)
            {
                m.stop();
            }

            m = new ObservableMonitor()
            {
                @Override
                public void evaluate()
                {
                    bindHeaderView(headerView, sectionKey, sectionItems);
                }
            };
            m.start();

            headerView.setTag(R.id.observable_monitor, m);

            return headerView;
        }
    }


    /**
     * section headers are not enabled
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }


    /**
     * if this is a section header, the isEnabled property of the list view must be set to false so that the list view is not highlighted
     * @param position position to check for isEnabled
     * @return false if we are on a section header
     */
    @Override
    public boolean isEnabled(int position)
    {
        return getItem(position) != null;
    }


    @Override
    public final int getItemViewType(int position)
    {
        // Returns 0 for a header and 1 for an item. These values must stay below getViewTypeCount.
        return getItem(position) == null ? 0 : 1;
    }


    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }


    /**
     * Create or re-use a header view
     *
     * @param convertView an existing header view to re-use, or null.
     * @return a header view to render onto
     */
    public abstract ListHeaderView createHeaderView(ListHeaderView convertView);


    /**
     * Get the section key for this item, used to sort items into sections
     *
     * @param item an item of type T
     * @return a unique identifier for the section this item belongs to
     */
    public abstract int getSectionKey(T item);


    /**
     * Renders the list header. Observable method
     *
     * @param headerView the view to render to
     * @param sectionKey the section key which the header displays
     * @param sectionItems items belonging to the section
     */
    public abstract void bindHeaderView(ListHeaderView headerView, int sectionKey, List<T> sectionItems);

}
