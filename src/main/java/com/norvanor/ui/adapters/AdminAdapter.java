/*
 * Shows a text-filtered list of GroupSettings entries, taken from the UI model's group query, as
 * RecyclerView rows that each hold an avatar and a name. A CountMonitor started by the constructor
 * compares the store's current size with cachedCount and calls notifyDataSetChanged only when the
 * size has changed. Each AdminViewHolder inflates its row, binds one entry, and passes clicks to
 * the public listener. Positions, ids and the count are all read from the filtered items.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.d.text.TextFilteredList;
import com.norvanor.group.GroupSettings;
import com.norvanor.ui.AvatarView;

public final class AdminAdapter extends SelectableRecyclerAdapter {
    /**
     * Last size seen by CountMonitor. Starting at 0 means the first check against a non-empty
     * store refreshes the list.
     */
    int cachedCount = 0;
    public TextFilteredList<GroupSettings> store = new TextFilteredList(Alaskaki.getUiModels().queryGroups()) {
        // Admins are filtered by their name.
        @Override
        public final String textOf(Object item) {
            String name = ((GroupSettings) item).name;
            // A null name becomes an empty string, so the filter always gets text.
            return name == null ? "" : name;
        }
    };
    public OnAdminSelectedListener listener;
    /**
     * Started by the constructor, so size tracking begins as soon as the adapter exists.
     */
    public ObservableMonitor observer = new CountMonitor();

    // Refreshes the list whenever the number of admins changes.
    class CountMonitor extends ObservableMonitor {
        CountMonitor() {
            super((byte) 0);
        }

        @Override
        protected final void evaluate() throws ObservableException {
            // Example: the size goes from 3 to 5, so the list refreshes and 5 is stored. A swap
            // that leaves the size at 3 does not refresh from here.
            int curr = AdminAdapter.this.store.size();
            if (curr != AdminAdapter.this.cachedCount) {
                AdminAdapter.this.notifyDataSetChanged();
            }
            AdminAdapter.this.cachedCount = curr;
        }
    }

    public interface OnAdminSelectedListener {
        void onAdminSelected(GroupSettings groupSettings);
    }

    protected final class AdminViewHolder implements View.OnClickListener, ItemBinder {
        /**
         * The entry from the last bind. It stays null until bind runs, which the click guard
         * relies on.
         */
        private GroupSettings admin;
        private AvatarView avatarView;
        private TextView usernameView;

        @Override
        public final void bind(Object model, int index) throws ObservableException {
            GroupSettings item = (GroupSettings) model;
            this.admin = item;
            this.avatarView.setContent(item);
            this.usernameView.setText(this.admin.name);
            // Opaque black
            this.usernameView.setTextColor(Color.BLACK);
        }

        @Override
        public final View createView(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because the RecyclerView attaches item views itself.
            View view = inflater.inflate(R.layout.list_item_admin, parent, false);
            this.avatarView = (AvatarView) view.findViewById(R.id.admin_photo);
            this.usernameView = (TextView) view.findViewById(R.id.admin_username);
            view.setClickable(true);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public final void recycle() {
            // Only the avatar is released; the name text stays until the next bind.
            this.avatarView.recycle();
        }

        @Override
        public final void onClick(View v) {
            // A click before any bind, or with no listener set, does nothing.
            if (AdminAdapter.this.listener != null && this.admin != null) {
                AdminAdapter.this.listener.onAdminSelected(this.admin);
            }
        }
    }

    @Override
    public final Object getItem(int position) {
        // The position indexes the filtered items, not the full query result.
        return (GroupSettings) this.store.getItems().get(position);
    }

    public AdminAdapter(Context context, RecyclerView parent) {
        super(context, parent);
        this.observer.start();
    }

    @Override
    public final long getItemId(int index) {
        // The id is the entry's hashCode, so entries with equal hashes share an id.
        return ((GroupSettings) this.store.getItems().get(index)).hashCode();
    }

    @Override
    public final int getItemCount() {
        return this.store.getItems().size();
    }

    @Override
    public final int getItemViewType(int index) {
        // Every row uses the same layout, so there is one view type.
        return 0;
    }

    @Override
    public final ItemBinder<GroupSettings> createItemHolder(ViewGroup parent, int viewType) {
        return new AdminViewHolder();
    }
}
