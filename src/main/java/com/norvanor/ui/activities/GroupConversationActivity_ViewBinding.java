/*
 * Binds the floating date separator of a GroupConversationActivity for Butter Knife. The
 * constructor looks up the required TextView by id in the source view and stores it on the target.
 * unbind clears that field and the stored target, and a second unbind throws
 * IllegalStateException.
 */
package com.norvanor.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.norvanor.R;

public class GroupConversationActivity_ViewBinding<T extends GroupConversationActivity> implements Unbinder {
    protected T target;

    public GroupConversationActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.floatingDateSeparator = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.floating_date_separator, "field 'floatingDateSeparator'", TextView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.floatingDateSeparator = null;

        this.target = null;
    }
}
