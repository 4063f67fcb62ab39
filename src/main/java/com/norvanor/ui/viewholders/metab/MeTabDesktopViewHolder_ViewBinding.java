/*
 * ButterKnife binding for MeTabDesktopViewHolder. The constructor fills the name and icon fields
 * and sends clicks on the service layout to target.click. unbind clears both fields, detaches the
 * listener and can be called only once.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class MeTabDesktopViewHolder_ViewBinding<T extends MeTabDesktopViewHolder> implements Unbinder {
    protected T target;
    private View serviceLayout;

    public MeTabDesktopViewHolder_ViewBinding(T target, View view) {
        this.target = target;
        target.name = Utils.findRequiredViewAsType(view, R.id.service_name, "field 'name'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(view, R.id.service_icon, "field 'icon'", ImageView.class);
        // Throws if the layout is missing; the quoted string names the click method in that error.
        View view2 = Utils.findRequiredView(view, R.id.service_layout, "method 'click'");
        this.serviceLayout = view2;
        // The debouncing listener lets only the first of several rapid taps start the scan or the
        // logout screen.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.click(view);
            }
        });
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            // A second unbind throws instead of doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.name = null;
        t.icon = null;
        // Removing the listener breaks the layout's reference back to the holder.
        this.serviceLayout.setOnClickListener(null);
        this.serviceLayout = null;
        this.target = null;
    }
}
