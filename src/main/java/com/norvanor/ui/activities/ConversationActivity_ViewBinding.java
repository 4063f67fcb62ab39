/*
 * Butter Knife binding for ConversationActivity: the constructor finds floating_date_separator in
 * source and stores it in the target, failing if the view is absent. unbind clears both the field
 * and the target, and a second call throws IllegalStateException.
 */
package com.norvanor.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.norvanor.R;

public class ConversationActivity_ViewBinding<T extends ConversationActivity> implements Unbinder {
    protected T target;

    public ConversationActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.floatingDateSeparator = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.floating_date_separator, "field 'floatingDateSeparator'", TextView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.floatingDateSeparator = null;

        this.target = null;
    }
}
