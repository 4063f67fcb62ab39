/*
 * ButterKnife binding for MeTabPinViewHolder. It fills the pin text view and the tap-prompt view
 * and binds no clicks, because the holder sets the prompt's listener itself. unbind clears both
 * fields once.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class MeTabPinViewHolder_ViewBinding<T extends MeTabPinViewHolder> implements Unbinder {
    protected T target;

    public MeTabPinViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        target.pin = Utils.findRequiredViewAsType(source, R.id.pin, "field 'pin'", TextView.class);
        // The prompt is found as a plain View with no type check, since the holder only changes
        // its visibility and listener.
        target.tapOnPinLayout = Utils.findRequiredView(source, R.id.tap_on_pin_string, "field 'tapOnPinLayout'");
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) {
            // A second unbind throws instead of doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.pin = null;
            target.tapOnPinLayout = null;
            this.target = null;
        }
    }
}
