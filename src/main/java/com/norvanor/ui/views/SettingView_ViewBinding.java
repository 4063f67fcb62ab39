/*
 * Fills SettingView's badge field by looking up the required view by id, and clears it again on
 * unbind. It keeps the target until unbind so that a second unbind can be detected.
 */
package com.norvanor.ui.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class SettingView_ViewBinding<T extends SettingView> implements Unbinder {
    protected T target;

    public SettingView_ViewBinding(T target, View view) {
        this.target = target;

        target.mExclamation = Utils.findRequiredViewAsType(view, R.id.setting_exclamation, "field 'mExclamation'", BadgeTextView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind throws because the target was already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mExclamation = null;

        this.target = null;
    }
}
