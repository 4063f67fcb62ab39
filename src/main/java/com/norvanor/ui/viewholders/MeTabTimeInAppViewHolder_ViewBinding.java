/*
 * ButterKnife binding for MeTabTimeInAppViewHolder. The constructor finds the text view and the
 * row layout in the source view, stores them on the target and on this binding, and routes clicks
 * on the layout to target.click. unbind reverses this and can be called only once.
 */
package com.norvanor.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class MeTabTimeInAppViewHolder_ViewBinding<T extends MeTabTimeInAppViewHolder> implements Unbinder {
    protected T target;
    private View timeInAppLayout;

    public MeTabTimeInAppViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // Throws if the view is missing or of the wrong type; the quoted string names the field in
        // that error message.
        target.mTimeInAppText = Utils.findRequiredViewAsType(source, R.id.timeinapp_text, "field 'mTimeInAppText'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.timeinapp_layout, "method 'click'");
        timeInAppLayout = view;
        DebouncingOnClickListener clickListener;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // calls click only once.
        clickListener = new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.click(v);
            }
        };
        view.setOnClickListener(clickListener);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mTimeInAppText = null;
            View timeInAppLayout = this.timeInAppLayout;
            // The listener is removed so the layout no longer references the holder through the
            // anonymous listener.
            timeInAppLayout.setOnClickListener(null);
            this.timeInAppLayout = null;
            this.target = null;
        }
    }
}
