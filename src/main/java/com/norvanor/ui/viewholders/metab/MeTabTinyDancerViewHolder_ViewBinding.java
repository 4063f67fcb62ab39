/*
 * Binds MeTabTinyDancerViewHolder's checked text view and puts a debounced click listener on the
 * whole source view, matching the id-less @OnClick. A tap anywhere on the row therefore calls
 * onClick. sourceView is the root view itself. unbind nulls the field and removes that listener,
 * and a second call throws IllegalStateException.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class MeTabTinyDancerViewHolder_ViewBinding<T extends MeTabTinyDancerViewHolder> implements Unbinder {
    protected T target;
    private View sourceView;

    public MeTabTinyDancerViewHolder_ViewBinding(final T target, View source) {
        this.target = target;
        target.mTinyDancerCheckedTextView = Utils.findRequiredViewAsType(source,
                R.id.tinydancer_checked_textview, "field 'mTinyDancerCheckedTextView'", CheckedTextView.class);
        this.sourceView = source;
        source.setOnClickListener(new DebouncingOnClickListener() {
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
        target.mTinyDancerCheckedTextView = null;
        this.sourceView.setOnClickListener(null);
        this.sourceView = null;
        this.target = null;
    }
}
