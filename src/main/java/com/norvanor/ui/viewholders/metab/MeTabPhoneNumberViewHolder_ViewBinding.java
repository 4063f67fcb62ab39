/*
 * ButterKnife binding for MeTabPhoneNumberViewHolder. The constructor fills the badge and number
 * fields and sends clicks on the content layout to target.click. unbind clears the fields,
 * detaches the listener and can be called only once.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.views.BadgeTextView;

public class MeTabPhoneNumberViewHolder_ViewBinding<T extends MeTabPhoneNumberViewHolder> implements Unbinder {
    protected T target;
    private View contentLayout;

    public MeTabPhoneNumberViewHolder_ViewBinding(T target, View view) {
        this.target = target;
        // Throws if the view is missing or is not a BadgeTextView; the quoted string names the
        // field in that error.
        target.exclamation = Utils.findRequiredViewAsType(view, R.id.setting_exclamation, "field 'exclamation'", BadgeTextView.class);
        target.phoneNumberView = Utils.findRequiredViewAsType(view, R.id.phone_number, "field 'phoneNumberView'", TextView.class);
        // Only the content layout gets a click handler; the badge and number views get none here.
        View view2 = Utils.findRequiredView(view, R.id.content_layout, "method 'click'");
        this.contentLayout = view2;
        // The debouncing listener lets only the first of several rapid taps through, so a double
        // tap starts at most one entry screen.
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
        t.exclamation = null;
        t.phoneNumberView = null;
        this.contentLayout.setOnClickListener(null);
        this.contentLayout = null;
        this.target = null;
    }
}
