/*
 * Sets and clears the single image field of a BbmChannelPictureView. unbind nulls the field and
 * then the target, so calling unbind twice throws.
 */
package com.norvanor.messages.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;

public class BbmChannelPictureView_ViewBinding<T extends BbmChannelPictureView> implements Unbinder {
    protected T target;

    public BbmChannelPictureView_ViewBinding(T t, View view) {
        this.target = t;
        // Throws if message_channel_picture is absent or is not an ObservingImageView.
        t.imageView = Utils.findRequiredViewAsType(view, R.id.message_channel_picture, "field 'imageView'", ObservingImageView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.imageView = null;
        this.target = null;
    }
}
