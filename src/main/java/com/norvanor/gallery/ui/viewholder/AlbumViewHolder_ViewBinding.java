package com.norvanor.gallery.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.c_2;

import com.norvanor.R;
import com.norvanor.ui.SquaredImageView;

/**
 * Binds the album widgets and routes clicks on the whole root item (gallery_root_item) to
 * onAlbumClick.
 */
public class AlbumViewHolder_ViewBinding<T extends AlbumViewHolder> implements Unbinder {
    protected T target;
    private View rootView;

    public AlbumViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.thumbnail = c_2.b(source, R.id.thumbnail, "field 'thumbnail'", SquaredImageView.class);
        target.albumSelected = c_2.b(source, R.id.album_selected, "field 'albumSelected'", TextView.class);
        target.albumCounter = c_2.b(source, R.id.album_counter, "field 'albumCounter'", TextView.class);
        target.albumName = c_2.b(source, R.id.album_name, "field 'albumName'", TextView.class);

        rootView = c_2.a(source, R.id.gallery_root_item, "method 'onAlbumClick'");
        rootView.setOnClickListener(new a_2() {
            @Override
            public final void a(View clicked) {
                target.onAlbumClick(clicked);
            }
        });
    }

    @Override
    public final void a() {
        final T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.thumbnail = null;
        target.albumSelected = null;
        target.albumCounter = null;
        target.albumName = null;

        // The click listener is removed so the root view stops referencing the holder. Calling a()
        // twice throws because target is already null.
        rootView.setOnClickListener(null);
        rootView = null;

        this.target = null;
    }
}
