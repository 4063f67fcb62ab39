/*
 * Binds MeTabUserViewHolder's avatar, name, status and arrow fields to views in the source layout.
 * It then attaches a debounced listener to user_layout that calls click with the tapped view.
 * user_layout gets no field in the holder; it is kept only as sourceView so unbind can detach its
 * listener. unbind nulls all four fields, the listener and both references, and calling it again
 * throws IllegalStateException.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.AvatarView;

public class MeTabUserViewHolder_ViewBinding<T extends MeTabUserViewHolder> implements Unbinder {
    protected T target;
    private View sourceView;

    public MeTabUserViewHolder_ViewBinding(final T target, View source) {
        this.target = target;
        target.avatar = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'avatar'", AvatarView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", TextView.class);
        target.status = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'status'", TextView.class);
        target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
        View view = Utils.findRequiredView(source, R.id.user_layout, "method 'click'");
        this.sourceView = view;
        // DebouncingOnClickListener ignores rapid repeat taps, so a quick double tap starts the
        // profile screen once.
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
        target.avatar = null;
        target.name = null;
        target.status = null;
        target.arrow = null;
        this.sourceView.setOnClickListener(null);
        this.sourceView = null;
        this.target = null;
    }
}
