/*
 * Connects a MediaViewHolder to its item layout. The constructor fills imgMedia and tvMedia from
 * the source view and sends image clicks to the holder's onClick. unbind undoes both, so the
 * holder keeps no views afterward.
 */
package com.norvanor.media.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class MediaListAdapter$MediaViewHolder_ViewBinding<T extends MediaListAdapter.MediaViewHolder> implements Unbinder {
    protected T target;
    private View clickView;

    public MediaListAdapter$MediaViewHolder_ViewBinding(final T target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.img_media, "field 'imgMedia' and method 'onClick'");
        target.imgMedia = Utils.castView(view, R.id.img_media, "field 'imgMedia'", ImageView.class);
        // The clicked view is kept here so unbind can remove its listener after the holder's field
        // is cleared.
        this.clickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClick();
            }
        });
        target.tvMedia = Utils.findRequiredViewAsType(source, R.id.tv_media, "field 'tvMedia'", TextView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one nulls target at its end.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.imgMedia = null;
        target.tvMedia = null;
        this.clickView.setOnClickListener(null);
        this.clickView = null;
        this.target = null;
    }
}
