/*
 * Binds the channel-creation delegate's views from a source hierarchy: the constructor writes the
 * toolbar and category label into the target's fields and sends clicks on the category layout to
 * selectChannelCategory. It keeps that layout so unbind can detach the listener it added. Unbind
 * works once; a second call throws.
 */
package com.norvanor.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;

public final class NewChannelActivity$CreateChannelViewDelegateImpl_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and unbind uses that null to detect a repeated call.
     */
    private NewChannelActivity.CreateChannelViewDelegateImpl target;
    /**
     * Kept only so unbind can remove the click listener set in the constructor.
     */
    private View categoryLayoutView;

    public NewChannelActivity$CreateChannelViewDelegateImpl_ViewBinding(final NewChannelActivity.CreateChannelViewDelegateImpl target, View source) {
        this.target = target;
        target.buttonToolbar = Utils.findRequiredViewAsType(source, R.id.button_toolbar, "field 'buttonToolbar'", ButtonToolbar.class);
        target.categorySelection = Utils.findRequiredViewAsType(source, R.id.category_selection, "field 'categorySelection'", TextView.class);
        // No field of the target receives this view; it serves only as the click source.
        View view = Utils.findRequiredView(source, R.id.category_layout, "method 'selectChannelCategory'");
        this.categoryLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.selectChannelCategory();
            }
        });
    }

    @Override // butterknife.Unbinder
    public final void unbind() {
        NewChannelActivity.CreateChannelViewDelegateImpl createChannelViewDelegateImpl = this.target;
        if (createChannelViewDelegateImpl == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the rest, so any later unbind call fails the null check above.
        this.target = null;
        createChannelViewDelegateImpl.buttonToolbar = null;
        createChannelViewDelegateImpl.categorySelection = null;
        // Removing the listener drops the anonymous listener's reference to the target.
        this.categoryLayoutView.setOnClickListener(null);
        this.categoryLayoutView = null;
    }
}
