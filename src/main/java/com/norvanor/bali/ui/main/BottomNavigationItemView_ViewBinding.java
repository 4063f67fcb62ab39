/*
 * Binds BottomNavigationItemView's title, icon and badge fields to the views with matching ids
 * under the source view, and clears them again on unbind. ButterKnife.bind in the item view's
 * constructor relies on this lookup.
 */
package com.norvanor.bali.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.views.BadgeTextView;

public class BottomNavigationItemView_ViewBinding<T extends BottomNavigationItemView> implements Unbinder {
    protected T target;

    public BottomNavigationItemView_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredViewAsType throws an exception naming the field if the view is absent or has
        // the wrong type.
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
        target.iconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconView'", ImageView.class);
        target.badgeCountView = Utils.findRequiredViewAsType(source, R.id.badge_count, "field 'badgeCountView'", BadgeTextView.class);
    }

    @Override // butterknife.Unbinder
    public final void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.titleView = null;
            target.iconView = null;
            target.badgeCountView = null;
            this.target = null;
        }
    }
}
