/*
 * ButterKnife binding for MeTabMyChannelViewHolder. It fills only the name and icon fields; no
 * click is bound here because the holder sets its own listener in bind. unbind clears both fields
 * once.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;

public class MeTabMyChannelViewHolder_ViewBinding<T extends MeTabMyChannelViewHolder> implements Unbinder {
    protected T target;

    public MeTabMyChannelViewHolder_ViewBinding(T target, View source) {
        this.target = target;
        // Throws if either view is missing or of the wrong type, so a layout without these ids
        // fails at binding time.
        target.name = Utils.findRequiredViewAsType(source, R.id.mychannel_name, "field 'name'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.mychannel_icon, "field 'icon'", ObservingImageView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A second unbind throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.name = null;
            target.icon = null;
            this.target = null;
        }
    }
}
