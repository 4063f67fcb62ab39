/*
 * Binds the location image of a BBMLocationView from the source tree, requiring a RoundedImageView
 * at that id, and clears it on the single allowed unbind.
 */
package com.norvanor.messages.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.RoundedImageView;

public class BBMLocationView_ViewBinding<T extends BBMLocationView> implements Unbinder {
    /**
     * Null after unbind, which makes a second unbind throw.
     */
    protected T target;

    public BBMLocationView_ViewBinding(T target, View source) {
        this.target = target;
        target.locationImage = Utils.findRequiredViewAsType(source, R.id.location_image, "field 'locationImage'", RoundedImageView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.locationImage = null;
        this.target = null;
    }
}
