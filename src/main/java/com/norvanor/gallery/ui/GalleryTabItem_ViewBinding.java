/*
 * Assigns a GalleryTabItem's empty view and recycler view by id from a root view. unbind clears
 * both fields and the target, and a second unbind throws IllegalStateException.
 */
package com.norvanor.gallery.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class GalleryTabItem_ViewBinding<T extends GalleryTabItem> implements Unbinder {
    protected T target;

    public GalleryTabItem_ViewBinding(T target, View source) {
        this.target = target;

        // A missing id or a view of another type throws, naming the quoted field.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_recycleview, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public final void unbind() {
        final T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.mEmptyView = null;
        target.mRecyclerView = null;

        this.target = null;
    }
}
