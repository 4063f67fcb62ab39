/*
 * Binds MeTabSettingViewHolder's name, icon and badge fields to views in the source layout.
 * Debounced taps on the setting_layout view go to its click method, which receives the tapped
 * view. Only that clicked view is kept as sourceView, so unbind can remove its listener after
 * nulling the three fields. The target reference is cleared last, and calling unbind twice throws
 * IllegalStateException.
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

public class MeTabSettingViewHolder_ViewBinding<T extends MeTabSettingViewHolder> implements Unbinder {
    protected T target;
    private View sourceView;

    public MeTabSettingViewHolder_ViewBinding(final T target, View source) {
        this.target = target;
        target.name = Utils.findRequiredViewAsType(source, R.id.setting_name, "field 'name'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.setting_icon, "field 'icon'", ImageView.class);
        target.mMark = Utils.findRequiredViewAsType(source, R.id.setting_exclamation, "field 'mMark'", BadgeTextView.class);
        // setting_layout has no field in the holder; it is looked up only to carry the click
        // listener.
        View view = Utils.findRequiredView(source, R.id.setting_layout, "method 'click'");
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
        target.icon = null;
        target.mMark = null;
        this.sourceView.setOnClickListener(null);
        this.sourceView = null;
        this.target = null;
    }
}
