/*
 * Binds a MeTabSectionViewHolder's fields to views in the source layout and forwards debounced
 * taps on show_more to its OnClick. The same show_more view fills showMore and carries the
 * listener. It is kept as sourceView so unbind can detach the listener. unbind clears every bound
 * field and reference, and a second call throws IllegalStateException.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class MeTabSectionViewHolder_ViewBinding<T extends MeTabSectionViewHolder> implements Unbinder {
    protected T target;
    private View sourceView;

    public MeTabSectionViewHolder_ViewBinding(final T target, View source) {
        this.target = target;
        // The quoted description names the field when the view is missing or of the wrong type.
        target.name = Utils.findRequiredViewAsType(source, R.id.section_name, "field 'name'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.show_more, "field 'showMore' and method 'OnClick'");
        target.showMore = Utils.castView(view, R.id.show_more, "field 'showMore'", TextView.class);
        this.sourceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.OnClick();
            }
        });
        target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.name = null;
        target.showMore = null;
        target.arrow = null;
        this.sourceView.setOnClickListener(null);
        this.sourceView = null;
        this.target = null;
    }
}
