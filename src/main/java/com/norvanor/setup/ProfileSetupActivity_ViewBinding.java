/*
 * ButterKnife binder that assigns mEtDisplayName and routes debounced clicks on the add-photo
 * button to photoButtonClicked. unbind clears the field, the listener and the target, and throws
 * if called a second time.
 */
package com.norvanor.setup;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvanor.R;

public class ProfileSetupActivity_ViewBinding<T extends ProfileSetupActivity> implements Unbinder {
    protected T target;
    private View viewAddPhoto;

    public ProfileSetupActivity_ViewBinding(final T target, View source) {
        this.target = target;
        target.mEtDisplayName = Utils.findRequiredViewAsType(source, R.id.etDisplayName, "field 'mEtDisplayName'", EditText.class);
        // The add-photo view is kept only so unbind can remove its listener; binding fails at once
        // if the layout lacks it.
        View view = Utils.findRequiredView(source, R.id.btAddPhoto, "method 'photoButtonClicked'");
        this.viewAddPhoto = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.photoButtonClicked();
            }
        });
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.mEtDisplayName = null;
        this.viewAddPhoto.setOnClickListener(null);
        this.viewAddPhoto = null;
        this.target = null;
    }
}
