/*
 * Lists web app locations read from a Value, one ServiceItemView per entry, and forwards taps to
 * the public listener with both the item and its view. Every size, item and id lookup reads
 * services.get() at call time, so it sees the current list. The observer calls
 * notifyDataSetChanged only when getItemCount differs from lastCount. The constructor does not
 * start the observer.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.store.dataobjects.WebAppLocation;
import com.norvanor.ui.widget.ServiceItemView;

import java.util.List;

public final class ServiceListAdapter extends SelectableRecyclerAdapter {
    int lastCount = 0;
    public ServiceClickListener listener;
    public Value<List<WebAppLocation>> services;
    public ObservableMonitor observer = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // Uses the adapter's own count, which is the current size of services.get().
            int itemCount = ServiceListAdapter.this.getItemCount();
            if (itemCount != ServiceListAdapter.this.lastCount) {
                ServiceListAdapter.this.notifyDataSetChanged();
            }
            ServiceListAdapter.this.lastCount = itemCount;
        }
    };

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        // isValidPosition returns the element at position from the current list, and List.get
        // throws for an index outside it.
        return isValidPosition(position);
    }

    public ServiceListAdapter(Context context, RecyclerView rv, Value<List<WebAppLocation>> services) {
        super(context, rv);
        this.services = services;
    }

    public final WebAppLocation isValidPosition(int position) {
        return services.get().get(position);
    }

    @Override
    public final long getItemId(int position) {
        WebAppLocation item = services.get().get(position);
        // Ids come from hashCode, so locations with equal hashes share an id.
        return item.hashCode();
    }

    @Override
    public final int getItemCount() {
        return this.services.get().size();
    }

    @Override
    public final ItemBinder<WebAppLocation> createItemHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder();
    }

    public interface ServiceClickListener {
        void onServiceClick(WebAppLocation serviceItem, ServiceItemView serviceItemView);
    }

    protected final class ServiceViewHolder implements View.OnClickListener, ItemBinder {
        private WebAppLocation service;
        private ServiceItemView view;

        @Override
        public final View createView(LayoutInflater inflater, ViewGroup parent) {
            view = (ServiceItemView) inflater.inflate(R.layout.view_service_item, parent, false);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public final void bind(Object item, int position) throws
                ObservableException {
            // The item is stored even when null, so onClick passes whatever was bound last.
            WebAppLocation location = service = (WebAppLocation) item;
            SharedPreferences sp = Alaskaki.getDefaultPreferences();
            // A null item leaves the view showing its previous content. Otherwise the view fills
            // itself from the location and the default shared preferences.
            if (service != null) {
                view.setServiceItem(location, sp);
            }
        }

        @Override
        public final void recycle() {
            // Only the image is cleared on recycle; service stays set until the next bind.
            view.clearImage();
        }

        @Override
        public final void onClick(View v) {
            // Only the listener is checked; service may be null if the holder was bound with null.
            if (ServiceListAdapter.this.listener != null) {
                ServiceListAdapter.this.listener.onServiceClick(service, view);
            }
        }
    }
}
