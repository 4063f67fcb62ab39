/*
 * Wires a click and a long click on channel_post_container to the holder's onChannelPostClick and
 * onChannelPostLongClick, and removes both in unbind. The click goes through a debouncing
 * listener, while the long click returns the holder's result so that it is consumed.
 */
package com.norvanor.messages.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public final class NewChannelPostMessageHolder_ViewBinding implements Unbinder {
    private NewChannelPostMessageHolder target;

    private View containerView;

    public NewChannelPostMessageHolder_ViewBinding(final NewChannelPostMessageHolder target, View source) {
        this.target = target;

        // Fails if the view lacks channel_post_container; the description string names both
        // methods in that error.
        containerView = Utils.findRequiredView(source, R.id.channel_post_container, "method 'onChannelPostClick' and method 'onChannelPostLongClick'");
        // DebouncingOnClickListener drops repeat clicks that arrive before it re-enables itself,
        // so a quick double tap opens the post only once.
        containerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onChannelPostClick();
            }
        });
        containerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickView) {
                // The holder always returns true here, so a long click never also triggers the
                // click.
                return target.onChannelPostLongClick(clickView);
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Removing both listeners stops the view from calling back into a holder that has been
        // unbound.
        containerView.setOnClickListener(null);
        containerView.setOnLongClickListener(null);
        containerView = null;

        this.target = null;
    }
}
