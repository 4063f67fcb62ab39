/*
 * Wires a click and a long click on message_channel_picture to the holder's onImageClicked and
 * onImageLongClick, and removes both in unbind. The click goes through a debouncing listener and
 * passes the clicked view to the holder, while the long click returns the holder's result.
 */
package com.norvanor.messages.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class NewChannelServicePictureHolder_ViewBinding<T extends NewChannelServicePictureHolder> implements Unbinder {
    protected T target;

    private View clickView;

    public NewChannelServicePictureHolder_ViewBinding(final T target, View view) {
        this.target = target;

        // Fails if the view lacks message_channel_picture; the description string names both
        // methods in that error.
        clickView = Utils.findRequiredView(view, R.id.message_channel_picture, "method 'onImageClicked' and method 'onImageLongClick'");
        // Repeat clicks that arrive before the debouncing listener re-enables itself are dropped,
        // so a quick double tap opens the gallery only once.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onImageClicked(clickedView);
            }
        });
        clickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickView) {
                // The holder always returns true here, so the long click is consumed.
                return target.onImageLongClick(
                );
            }
        });
    }

    @Override
    public final void unbind() {
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Removing both listeners stops the view from calling back into a holder that has been
        // unbound.
        clickView.setOnClickListener(null);
        clickView.setOnLongClickListener(null);
        clickView = null;

        this.target = null;
    }
}
