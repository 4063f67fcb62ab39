/*
 * Wires a long click on the chat_image_thumbnail view inside the source to
 * GroupAssetImageHolder.onImageLongClick, and removes that listener again in unbind.
 */
package com.norvanor.messages.viewholders.group;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class GroupAssetImageHolder_ViewBinding<T extends GroupAssetImageHolder> implements Unbinder {
    protected T target;
    private View longClickView;

    public GroupAssetImageHolder_ViewBinding(final T target, View source) {
        this.target = target;
        // Throws if the source has no view with that id. The message names the method being bound.
        View view = Utils.findRequiredView(source, R.id.chat_image_thumbnail, "method 'onImageLongClick'");
        this.longClickView = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View p0) {
                return target.onImageLongClick();
            }
        });
    }

    @Override
    public final void unbind() {
        // A second unbind throws instead of doing nothing.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.longClickView.setOnLongClickListener(null);
        this.longClickView = null;
        this.target = null;
    }
}
