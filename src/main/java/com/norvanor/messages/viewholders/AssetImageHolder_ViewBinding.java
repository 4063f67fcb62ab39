/*
 * Connects a long click on chat_image_thumbnail inside the bound view to
 * AssetImageHolder.onImageLongClick, and removes that link again in unbind.
 */
package com.norvanor.messages.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class AssetImageHolder_ViewBinding<T extends AssetImageHolder> implements Unbinder {
    protected T target;

    private View longClickView;

    public AssetImageHolder_ViewBinding(final T target, 
            View view) {
        this.target = target;

        // Fails when the view has no chat_image_thumbnail; the description string names the method
        // in that error.
        longClickView = Utils.findRequiredView(view, R.id.chat_image_thumbnail, "method 'onImageLongClick'");
        longClickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickView) {
                // Returns the holder's result, which is always true, so the long click is
                // consumed.
                return target.onImageLongClick(
                );
            }
        });
    }

    @Override
    public final void unbind() {
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        longClickView.setOnLongClickListener(null);
        longClickView = null;

        this.target = null;
    }
}
