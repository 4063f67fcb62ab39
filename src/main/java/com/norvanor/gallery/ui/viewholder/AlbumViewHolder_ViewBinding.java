/*
 * Wires an AlbumViewHolder to its item view: four fields are looked up by id, and a click listener
 * on the root item calls onAlbumClick. unbind clears the fields, detaches that listener and drops
 * the target, and can succeed only once.
 */
package com.norvanor.gallery.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.SquaredImageView;

public class AlbumViewHolder_ViewBinding<T extends AlbumViewHolder> implements Unbinder {
    protected T target;
    private View rootView;

    public AlbumViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws, naming the quoted field, when the id is missing or the view has
        // another type.
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", SquaredImageView.class);
        target.albumSelected = Utils.findRequiredViewAsType(source, R.id.album_selected, "field 'albumSelected'", TextView.class);
        target.albumCounter = Utils.findRequiredViewAsType(source, R.id.album_counter, "field 'albumCounter'", TextView.class);
        target.albumName = Utils.findRequiredViewAsType(source, R.id.album_name, "field 'albumName'", TextView.class);

        // Kept in a field so unbind can remove the listener set on it here.
        rootView = Utils.findRequiredView(source, R.id.gallery_root_item, "method 'onAlbumClick'");
        // The debouncing listener ignores taps that follow too closely on the previous one, so a
        // quick double tap reports one click.
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onAlbumClick(clicked);
            }
        });
    }

    @Override
    public final void unbind() {
        final T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.thumbnail = null;
        target.albumSelected = null;
        target.albumCounter = null;
        target.albumName = null;

        // Removing the listener stops later taps from reaching a holder whose fields are already
        // null.
        rootView.setOnClickListener(null);
        rootView = null;

        this.target = null;
    }
}
