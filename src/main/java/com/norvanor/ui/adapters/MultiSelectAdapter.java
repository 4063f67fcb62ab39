/*
 * Adds tap and long-press multi-selection with a contextual action mode to ListBackedAdapter.
 * ClickableViewHolder sends row clicks to handleClick and handleLongClick, using the position
 * stored when the row was bound. A long press, or a tap while the action mode is open, toggles
 * that row. The first selection starts the action mode, whose title shows the count, and removing
 * the last selection or closing the mode clears everything. selectedItems mirrors the selection by
 * position and is kept in step by toggleSelection and clear.
 */
package com.norvanor.ui.adapters;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;

public abstract class MultiSelectAdapter<T> extends ListBackedAdapter<T> implements ActionMode.Callback {
    protected ActionMode actionMode;
    /**
     * Keyed by position, while the superclass list holds items. Only selected positions are
     * stored, and a position is deleted when it is unselected.
     */
    protected SparseBooleanArray selectedItems = new SparseBooleanArray();

    public abstract class ClickableViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemBinder<T> {
        protected int position;
        protected View itemView;

        protected ClickableViewHolder() {
        }

        @Override
        public void onClick(View view) {
            MultiSelectAdapter.this.handleClick(this.position);
        }

        @Override
        public boolean onLongClick(View view) {
            return MultiSelectAdapter.this.handleLongClick(this.position);
        }

        @Override
        public void bind(T t, int position) throws ObservableException {
            // Stores the bound position for click handling, so a subclass that overrides bind
            // needs to call this for clicks to reach the right row.
            this.position = position;
            if (this.itemView != null) {
                // The activated state comes from selectedItems by position; a missing key reads as
                // false.
                this.itemView.setActivated(MultiSelectAdapter.this.selectedItems.get(position));
            }
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup parent) {
            // The subclass has to set itemView before this runs. If it is null, no listeners are
            // attached and null is returned.
            if (this.itemView != null) {
                this.itemView.setOnClickListener(this);
                this.itemView.setOnLongClickListener(this);
            }
            return this.itemView;
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that its menu did not change.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode closes, including through finish(). clear also redraws every row.
        this.actionMode = null;
        clear();
    }

    public MultiSelectAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public final boolean toggleSelection(int position) {
        // The superclass updates the item list and redraws the row, then the position map is
        // updated to match.
        boolean selected = super.toggleSelection(position);
        if (selected) {
            this.selectedItems.put(position, selected);
        } else {
            this.selectedItems.delete(position);
        }
        return selected;
    }

    @Override
    public final void clear() {
        super.clear();
        this.selectedItems.clear();
    }

    public void onItemSelected(T item) {
    }

    protected final void handleClick(int position) {
        // Clicks on positions outside the current list are ignored, for example a stale position
        // after the list shrank.
        if (position >= 0 && position < getItemCount()) {
            if (this.actionMode != null) {
                updateActionMode(position);
            } else {
                // Outside action mode a tap is a plain item selection, which subclasses handle in
                // onItemSelected.
                onItemSelected(getItem(position));
            }
        }
    }

    protected final boolean handleLongClick(int position) {
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        updateActionMode(position);
        // Returning true consumes the long press so that no click follows.
        return true;
    }

    private void updateActionMode(int position) {
        toggleSelection(position);
        boolean anySelected = getSize() > 0;
        if (anySelected && this.actionMode == null) {
            // The mode starts only when the context is a BaliWatchedActivity; otherwise the
            // selection changes with no action mode and no title.
            if (this.context instanceof BaliWatchedActivity) {
                this.actionMode = ((BaliWatchedActivity) this.context).startSupportActionMode(this);
            }
        } else if (!anySelected && this.actionMode != null) {
            // Unselecting the last item closes the mode, and onDestroyActionMode then clears the
            // selection.
            this.actionMode.finish();
        }
        if (this.actionMode != null) {
            // Example: with three rows selected, the title becomes "3".
            this.actionMode.setTitle(String.valueOf(getSize()));
        }
    }

    public final void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }
}
