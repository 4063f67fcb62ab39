/*
 * Holds one gallery tab: its kind, its list and empty-state views, its adapter and the album items
 * it shows. setItems keeps the list and, once an adapter exists, hands it on and toggles the empty
 * view.
 */
package com.norvanor.gallery.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import com.norvanor.R;

import com.norvanor.gallery.model.MediaItem;
import com.norvanor.ui.adapters.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryTabItem {
    @BindView(R.id.gallery_recycleview)
    RecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    TextView mEmptyView;

    int type;
    View rootView;
    boolean singleSelection = false;
    List<MediaItem.AlbumItem> items = new ArrayList<>();
    GalleryAdapter adapter;

    public GalleryTabItem(int type) {
        this.type = type;
    }

    public GalleryTabItem(boolean singleSelection, int type) {
        this(type);

        this.singleSelection = singleSelection;
    }

    public final void setItems(final List<MediaItem.AlbumItem> items) {
        this.items = items;
        // The list is stored even without an adapter, and a null list leaves the adapter and empty
        // view unchanged.
        if (this.adapter == null || items == null) {
            return;
        }
        this.adapter.setItems(items);
        // An empty list shows the empty view; any non-empty list hides it.
        if (items == null || items.size() == 0) {
            this.mEmptyView.setVisibility(View.VISIBLE);
        } else {
            this.mEmptyView.setVisibility(View.GONE);
        }
    }

    static boolean isItemsTab(final int type) {
        return type == TabType.ITEMS;
    }

    /**
     * Values the type field takes; isItemsTab compares against ITEMS.
     */
    final static class TabType {
        public static final int ALBUMS = 1;

        public static final int ITEMS = 2;

        private static final int[] VALUES = new int[]{ALBUMS, ITEMS};

        protected TabType() {
        }
    }
}
