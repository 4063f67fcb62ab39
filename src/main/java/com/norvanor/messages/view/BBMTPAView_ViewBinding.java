/*
 * Assigns the two child views of a BBMTPAView from a root view. unbind nulls both fields and then
 * the target, so a second unbind throws.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BBMTPAView_ViewBinding<T extends BBMTPAView> implements Unbinder {
    protected T target;

    public BBMTPAView_ViewBinding(T t, View view) {
        this.target = t;
        // Throws if tpa_content is missing or is not a LinkifyTextView. The quoted field name is
        // used in that error.
        t.tpaContent = Utils.findRequiredViewAsType(view, R.id.tpa_content, "field 'tpaContent'", LinkifyTextView.class);
        t.tpaIcon = Utils.findRequiredViewAsType(view, R.id.tpa_icon, "field 'tpaIcon'", ImageView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.tpaContent = null;
        t.tpaIcon = null;
        this.target = null;
    }
}
