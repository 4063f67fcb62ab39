/*
 * Binds the six view fields of CustomPinCreateActivity to views found by id in the given root.
 * Each view is required and cast to the field's type, and unbind sets all six fields back to null.
 */
package com.norvanor.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class CustomPinCreateActivity_ViewBinding<T extends CustomPinCreateActivity> implements Unbinder {
    protected T target;

    public CustomPinCreateActivity_ViewBinding(T target, View view) {
        this.target = target;
        // A view missing from the layout or of the wrong type fails here, and the quoted field
        // name identifies which one.
        target.mToolbar = Utils.findRequiredViewAsType(view, R.id.main_toolbar, "field 'mToolbar'", Toolbar.class);
        target.mInfoTextView = Utils.findRequiredViewAsType(view, R.id.info_textview, "field 'mInfoTextView'", TextView.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(view, R.id.error_textview, "field 'mErrorTextView'", TextView.class);
        target.mCustomPinEditView = Utils.findRequiredViewAsType(view, R.id.custom_pin_edit_text, "field 'mCustomPinEditView'", EditText.class);
        target.mLoadingProgressBar = Utils.findRequiredView(view, R.id.progress_bar, "field 'mLoadingProgressBar'");
        target.mCpinProgressBar = Utils.findRequiredView(view, R.id.custom_pin_progress, "field 'mCpinProgressBar'");
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // unbind nulls target at the end, so a second call throws instead of clearing the fields
        // again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.mToolbar = null;
        target.mInfoTextView = null;
        target.mErrorTextView = null;
        target.mCustomPinEditView = null;
        target.mLoadingProgressBar = null;
        target.mCpinProgressBar = null;
        this.target = null;
    }
}
