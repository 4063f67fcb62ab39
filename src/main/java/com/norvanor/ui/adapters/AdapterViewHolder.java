/*
 * Holds one RecyclerView row for a SelectableRecyclerAdapter, with the row's view created and
 * filled by an ItemBinder. SelectableRecyclerAdapter.bindItem stores the item and starts
 * updateTask, and onViewRecycled stops it. Between those two calls the task re-runs whenever the
 * data it observes changes. If the adapter's view type for the row no longer matches this
 * holder's, the task asks the adapter to rebind the row instead of drawing into the wrong layout.
 * The constructor also wraps views exposed by BubbleViews binders so that each one can open a
 * context menu.
 */
package com.norvanor.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.log.Logger;
import com.norvanor.ui.messages.BubbleViews;
import com.norvanor.ui.views.ContextMenuWrapperLayout;

import java.util.List;

public final class AdapterViewHolder<T> extends RecyclerView.ViewHolder {
    final SelectableRecyclerAdapter<T> adapter;
    final ItemBinder<T> binder;
    final Context context;
    /**
     * Built with the holder, so its posts run on the looper of the thread that constructed the
     * holder.
     */
    final Handler handler = new Handler();
    /**
     * Set by SelectableRecyclerAdapter.bindItem before updateTask starts, so each evaluation binds
     * the item for the current position.
     */
    T item;
    final RecyclerView recyclerView;
    final ObservableMonitor updateTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // Both types are read on every evaluation. The adapter's type can change after
            // binding, while the holder keeps the type it was created for. Example: a holder
            // created as type 0 whose item now reports type 1 takes the else branch.
            final int itemPos = AdapterViewHolder.this.getAdapterPosition();
            int holderType = AdapterViewHolder.this.getItemViewType();
            int type = AdapterViewHolder.this.adapter.getItemViewType(itemPos);
            Logger.debug("Updateview @posn: %d hType: %d iType: %d", Integer.valueOf(itemPos), Integer.valueOf(holderType), Integer.valueOf(type));
            if (type == holderType) {
                // The types match, so the binder draws into its existing views. An
                // ObservableException from the binder propagates out of evaluate.
                AdapterViewHolder.this.binder.bind(AdapterViewHolder.this.item, itemPos);
            } else {
                // The holder no longer matches the item's type, so let the adapter rebind it
                AdapterViewHolder.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // The position is read again because the row may have moved or been
                            // removed between the post and this run.
                            int newItemPos = AdapterViewHolder.this.getAdapterPosition();
                            // The holder is no longer tied to an
                            // adapter row, so there is nothing to refresh.
                            if (newItemPos == RecyclerView.NO_POSITION) {
                                Logger.warn("Updating view with invalid position: -1", new Object[0]);
                                return;
                            }
                            // Marking the single row as changed makes RecyclerView rebind it with
                            // a holder whose view type matches the item.
                            AdapterViewHolder.this.adapter.notifyItemRangeChanged(newItemPos, 1);
                            RecyclerView.LayoutManager layoutManager = AdapterViewHolder.this.recyclerView.getLayoutManager();
                            // Scrolls only when autoScroll is on, the layout manager is a
                            // LinearLayoutManager, and the row at itemPos is the last visible one.
                            // itemPos is the position from evaluation time, not newItemPos, and it
                            // is used for both the check and the scroll.
                            if (AdapterViewHolder.this.adapter.autoScroll && (layoutManager instanceof LinearLayoutManager) && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == itemPos) {
                                AdapterViewHolder.this.recyclerView.smoothScrollToPosition(itemPos);
                            }
                        } catch (Exception e) {
                            // The deferred work runs outside evaluate, so errors here are logged
                            // rather than thrown.
                            Logger.error(e);
                        }
                    }
                });
            }
        }
    };

    public AdapterViewHolder(Context context, RecyclerView recyclerView, SelectableRecyclerAdapter<T> adapter, ItemBinder<T> binder, LayoutInflater inflater) {
        // The binder must inflate the row view first, because the superclass constructor takes it
        // as itemView.
        super(binder.createView(inflater, recyclerView));
        this.context = context;
        this.binder = binder;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        // Views are wrapped only when the context is an Activity that can register context menus
        // and the binder exposes its views through BubbleViews. Otherwise the views stay as
        // inflated.
        if (this.context != null && (this.context instanceof Activity) && (this.binder instanceof BubbleViews)) {
            Activity activity = (Activity) this.context;
            List<View> views = ((BubbleViews) this.binder).getViews();
            if (views != null) {
                int ii = 0;
                while (ii < views.size()) {
                    View view = (View) views.get(ii);
                    // A view can have only one parent, so it is detached before being wrapped. The
                    // wrapper then takes the view's place in the old parent.
                    ViewGroup parentView = (ViewGroup) view.getParent();
                    int index = parentView != null ? parentView.indexOfChild(view) : -1;
                    if (parentView != null) {
                        parentView.removeView(view);
                    }
                    // The loop index ii goes to the wrapper, so each wrapped view carries its
                    // place in the getViews list. setHolder links the wrapper back to this holder.
                    ContextMenuWrapperLayout layout = new ContextMenuWrapperLayout(view, ii);
                    layout.setHolder(this);
                    // A view that had no parent is still wrapped and registered, but its wrapper
                    // is not inserted into any layout here.
                    if (parentView != null) {
                        parentView.addView(layout, index);
                    }
                    // Registering makes a long press on the wrapper open the Activity's context
                    // menu.
                    activity.registerForContextMenu(layout);
                    ii++;
                }
            }
        }
    }

    /**
     * Only binders that implement SelectableItemBinder show selection; for any other binder this
     * does nothing.
     */
    public final void setSelected(boolean selected) {
        if (this.binder instanceof SelectableItemBinder) {
            ((SelectableItemBinder) this.binder).setSelected(selected);
        }
    }
}
