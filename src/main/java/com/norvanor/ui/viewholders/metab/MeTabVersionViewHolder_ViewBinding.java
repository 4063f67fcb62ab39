/*
 * Binds MeTabVersionViewHolder's name field and its click handler to the same version_name view,
 * which is found once and cast to TextView. Debounced taps on that view call click with the view.
 * unbind nulls the field, removes the listener and drops both references, and a second call throws
 * IllegalStateException.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class MeTabVersionViewHolder_ViewBinding<T extends MeTabVersionViewHolder> implements Unbinder {
    protected T target;
    private View sourceView;

    public MeTabVersionViewHolder_ViewBinding(final T target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.version_name, "field 'name' and method 'click'");
        target.name = Utils.castView(view, R.id.version_name, "field 'name'", TextView.class);
        this.sourceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.click(view);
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
        this.sourceView.setOnClickListener(null);
        this.sourceView = null;
        this.target = null;
    }
}
