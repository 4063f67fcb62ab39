/*
 * Wires a MediaViewHolder to its item view: four fields are looked up by id, and a click listener
 * on the root item calls onMediaClick. unbind clears the fields, detaches that listener and drops
 * the target, and can succeed only once.
 */
package com.norvanor.gallery.ui.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.SquaredImageView;

public class MediaViewHolder_ViewBinding<T extends MediaViewHolder> implements Unbinder {
    protected T target;
    private View rootView;

    public MediaViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws, naming the quoted field, when the id is missing or the view has
        // another type.
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", SquaredImageView.class);
        target.iconVideoType = Utils.findRequiredViewAsType(source, R.id.image_video_type, "field 'iconVideoType'", ImageView.class);
        target.overlay = Utils.findRequiredView(source, R.id.image_entry_overlay, "field 'overlay'");
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.image_checkbox, "field 'checkBox'", CheckBox.class);

        // Kept in a field so unbind can remove the listener set on it here.
        rootView = Utils.findRequiredView(source, R.id.gallery_root_item, "method 'onMediaClick'");
        // The debouncing listener ignores taps that follow too closely on the previous one, so a
        // quick double tap reports one click.
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                target.onMediaClick(clicked);
            }
        });
    }

    @Override
    public final void unbind() {
        final T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.thumbnail = null;
        target.iconVideoType = null;
        target.overlay = null;
        target.checkBox = null;

        // Removing the listener stops later taps from reaching a holder whose fields are already
        // null.
        rootView.setOnClickListener(null);
        rootView = null;

        this.target = null;
    }
}
