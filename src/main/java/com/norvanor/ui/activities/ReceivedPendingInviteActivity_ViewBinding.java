/*
 * Connects the five view fields of ReceivedPendingInviteActivity to a layout and clears them
 * again. The constructor looks up each view by id in the given root and assigns it to the target.
 * unbind nulls the same fields and forgets the target, so it can succeed only once.
 */
package com.norvanor.ui.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.AvatarView;

/**
 * View bindings for {@link ReceivedPendingInviteActivity}.
 */
public class ReceivedPendingInviteActivity_ViewBinding<T extends ReceivedPendingInviteActivity>
        implements Unbinder
{
    protected T target;

    public ReceivedPendingInviteActivity_ViewBinding(T target, View source)
    {
        this.target = target;
        // findRequiredViewAsType fails when an id is absent or the view has another type; the
        // string names the field in that error.
        target.mAvatar = Utils.findRequiredViewAsType(source, R.id.received_pending_avatar, "field 'mAvatar'", AvatarView.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.received_pending_name, "field 'mName'", TextView.class);
        target.mPin = Utils.findRequiredViewAsType(source, R.id.received_pending_pin, "field 'mPin'", TextView.class);
        target.mMessage = Utils.findRequiredViewAsType(source, R.id.received_pending_message, "field 'mMessage'", TextView.class);
        target.mDate = Utils.findRequiredViewAsType(source, R.id.received_pending_date, "field 'mDate'", TextView.class);
    }

    @Override
    public final void unbind()
    {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mAvatar = null;
        target.mName = null;
        target.mPin = null;
        target.mMessage = null;
        target.mDate = null;

        this.target = null;
    }
}
