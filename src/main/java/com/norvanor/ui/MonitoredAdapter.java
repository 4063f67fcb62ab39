/*
 * Base list adapter that binds each row inside its own ObservableMonitor, whose evaluate calls
 * bindView with the row's item. getView recycles rows only when their stored view type matches,
 * replaces the monitor attached to the row, and tags the row with the new monitor and type. The
 * set of live monitors lets start and stop pause or resume every row together, and reset drops
 * them.
 */
package com.norvanor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.crashlytics.android.Crashlytics;
import com.norvanor.R;
import com.norvanor.async.Lifecycle;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.log.Logger;
import com.norvanor.util.WeakHashSet;

/*
 * An adapter base class which monitors observables for each item.
 *
 * Simply subclass and implement create/bindView() and getItem() as usual, except methods are observable
 */
@Deprecated
public abstract class MonitoredAdapter<T> extends BaseAdapter implements ListAdapter, Lifecycle
{
    /**
     * Holds monitors weakly, so monitors of rows that are no longer referenced can drop out of the
     * set without explicit removal.
     */
    WeakHashSet<ObservableMonitor> observables = new WeakHashSet<ObservableMonitor>();

    @Override
    public abstract T getItem(int position);

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final T item = getItem(position);
        final int itemViewType = getItemViewType(position);

        View v = convertView;
        ObservableMonitor previousMonitor = null;

        if (convertView != null)
        {
            // The recycled row's old monitor leaves the set now and is stopped below, after the
            // new monitor has started.
            previousMonitor = (ObservableMonitor)convertView.getTag(R.id.observable_monitor);
            observables.remove(previousMonitor);

            final Integer previousType = (Integer)v.getTag(R.id.item_type);
            // A row without a stored type, or with a different one, is thrown away and a fresh
            // view is created, so bindView never sees a layout meant for another type.
            if (previousType == null || previousType != itemViewType)
            {
                v = null;
            }
        }

        if (v == null)
        {
            v = createView(position, null, parent);
        }

        final View itemView = v;
        // Captures the final item and view, so each evaluation binds this row to the item it had
        // when getView ran.
        ObservableMonitor monitor = new ObservableMonitor()
        {
           @Override
            public void evaluate() throws ObservableException
            {
                bindView(itemView, item);
            }
        };

        observables.add(monitor);
        monitor.start();

        if (previousMonitor != null)
        {
            previousMonitor.stop();
        }

        // These tags are what the next getView reads when this view comes back as convertView.
        v.setTag(R.id.observable_monitor, monitor);
        v.setTag(R.id.item_type, itemViewType);
        return v;
    }

    protected abstract View createView(int position, View convertView, ViewGroup parent);

    protected abstract void bindView(View view, T item) throws ObservableException;

    @Override
    public void start()
    {
        for (ObservableMonitor monitor: observables)
        {
            monitor.start();
        }
    }

    @Override
    public void stop()
    {
        for (ObservableMonitor monitor: observables)
        {
            monitor.stop();
        }
    }

    public final void reset()
    {
        stop();
        // Stopping first leaves no cleared monitor still running; clearing then keeps a later
        // start from reviving monitors of old rows.
        observables.items.clear();
    }


    /**
     * Overriden to add Crashlytics reporting
     */
    @Override
    public boolean isEnabled(int position)
    {
        try
        {
            return super.isEnabled(position);
        }
        catch (IndexOutOfBoundsException ex)
        {
            Logger.error(ex, "MonitoredAdapter  isEnabled threw index out of bounds exception  " + getClass(), new Object[0]);
            Crashlytics.logException(ex);
        }
        catch (Exception ex)
        {
            Logger.error(ex, "MonitoredAdapter  isEnabled threw general exception for adapter " + getClass(), new Object[0]);
            Crashlytics.logException(ex);

        }
        // fall back to enabled so that a failure does not crash the list
        return true;
    }
}
