/*
 * Binds MeTabWalletViewHolder's name, icon and badge fields to views in the source layout.
 * Debounced taps on setting_layout go to its no-argument onClick, and the tapped view is
 * discarded. That view is kept only as sourceView so unbind can remove its listener. unbind nulls
 * the three fields, the listener and both references, and throws IllegalStateException if the
 * bindings are already cleared.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.views.BadgeTextView;

public class MeTabWalletViewHolder_ViewBinding<T extends MeTabWalletViewHolder> implements Unbinder {
    protected T target;
    private View sourceView;

    public MeTabWalletViewHolder_ViewBinding(final T target, View source) {
        this.target = target;
        target.name = Utils.findRequiredViewAsType(source, R.id.setting_name, "field 'name'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.setting_icon, "field 'icon'", ImageView.class);
        target.mMark = Utils.findRequiredViewAsType(source, R.id.setting_exclamation, "field 'mMark'", BadgeTextView.class);
        // setting_layout gets no field in the holder; it is looked up only to receive the
        // listener.
        View view = Utils.findRequiredView(source, R.id.setting_layout, "method 'onClick'");
        this.sourceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onClick();
            }
        });
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.name = null;
        target.icon = null;
        target.mMark = null;
        this.sourceView.setOnClickListener(null);
        this.sourceView = null;
        this.target = null;
    }
}
