/*
 * ButterKnife binding for MeTabMyChannelCreateViewHolder. It binds no fields; it only routes
 * clicks on the create layout to target.onClick, and unbind detaches that listener once.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class MeTabMyChannelCreateViewHolder_ViewBinding<T extends MeTabMyChannelCreateViewHolder> implements Unbinder {
    protected T target;
    private View createLayout;

    public MeTabMyChannelCreateViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        View view;
        // Throws if the layout is missing; the quoted string names the click method in that error.
        view = Utils.findRequiredView(source, R.id.mychannel_create_layout, "method 'onClick'");
        createLayout = view;
        DebouncingOnClickListener clickListener;
        clickListener = new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                // The target's onClick takes no view, so the clicked view is not passed on.
                target.onClick();
            }
        };
        view.setOnClickListener(clickListener);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            View createLayout = this.createLayout;
            // The listener is cleared so the layout stops referencing the holder.
            createLayout.setOnClickListener(null);
            this.createLayout = null;
            this.target = null;
        }
    }
}
