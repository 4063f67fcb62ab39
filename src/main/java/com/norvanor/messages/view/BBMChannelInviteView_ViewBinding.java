/*
 * Binds and unbinds the twelve annotated child views of a BBMChannelInviteView. The constructor
 * resolves each id below the given root and writes it straight into the target's package-private
 * fields. unbind nulls the same twelve fields and then the target, so the view tree is no longer
 * held through this binder.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;

public class BBMChannelInviteView_ViewBinding<T extends BBMChannelInviteView> implements Unbinder {
    protected T target;

    public BBMChannelInviteView_ViewBinding(T t, View view) {
        this.target = t;
        // Each lookup throws if the id is missing, or, for the AsType calls, if the view is not of
        // the given class; the quoted field name goes into that error. The divider uses the
        // untyped lookup because its field is a plain View.
        t.channelAvatar = Utils.findRequiredViewAsType(view, R.id.channel_avatar, "field 'channelAvatar'", ObservingImageView.class);
        t.channelName = Utils.findRequiredViewAsType(view, R.id.channel_name, "field 'channelName'", TextView.class);
        t.messageBody = Utils.findRequiredViewAsType(view, R.id.message_body, "field 'messageBody'", TextView.class);
        t.inviteStatus = Utils.findRequiredViewAsType(view, R.id.invite_status, "field 'inviteStatus'", TextView.class);
        t.messageDate = Utils.findRequiredViewAsType(view, R.id.message_date, "field 'messageDate'", TextView.class);
        t.messageStatus = Utils.findRequiredViewAsType(view, R.id.message_status, "field 'messageStatus'", ImageView.class);
        t.dividerView = Utils.findRequiredView(view, R.id.channel_invite_divider, "field 'dividerView'");
        t.inviteJoin = Utils.findRequiredViewAsType(view, R.id.invite_join, "field 'inviteJoin'", TextView.class);
        t.invitePreview = Utils.findRequiredViewAsType(view, R.id.invite_preview, "field 'invitePreview'", TextView.class);
        t.buttonContainer = Utils.findRequiredViewAsType(view, R.id.button_container, "field 'buttonContainer'", ViewGroup.class);
        t.channelBody = Utils.findRequiredViewAsType(view, R.id.channel_body, "field 'channelBody'", ViewGroup.class);
        t.channelDescription = Utils.findRequiredViewAsType(view, R.id.channel_description, "field 'channelDescription'", TextView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // A second unbind finds target already null and throws rather than clearing twice.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.channelAvatar = null;
        t.channelName = null;
        t.messageBody = null;
        t.inviteStatus = null;
        t.messageDate = null;
        t.messageStatus = null;
        t.dividerView = null;
        t.inviteJoin = null;
        t.invitePreview = null;
        t.buttonContainer = null;
        t.channelBody = null;
        t.channelDescription = null;
        this.target = null;
    }
}
