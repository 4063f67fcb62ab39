package com.norvanor.messages.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.c_2;

import com.norvanor.R;
import com.norvanor.ui.ObservingImageView;

public class BBMChannelInviteView_ViewBinding<T extends BBMChannelInviteView> implements Unbinder {
    protected T target;

    /**
     * Sets the twelve fields annotated in BBMChannelInviteView. The ids must exist in
     * new_chat_bubble_channel_invite. A field added to the view needs a line here and one in
     * unbind().
     */
    public BBMChannelInviteView_ViewBinding(T t, View view) {
        this.target = t;
        t.channelAvatar = c_2.b(view, R.id.channel_avatar, "field 'channelAvatar'", ObservingImageView.class);
        t.channelName = c_2.b(view, R.id.channel_name, "field 'channelName'", TextView.class);
        t.messageBody = c_2.b(view, R.id.message_body, "field 'messageBody'", TextView.class);
        t.inviteStatus = c_2.b(view, R.id.invite_status, "field 'inviteStatus'", TextView.class);
        t.messageDate = c_2.b(view, R.id.message_date, "field 'messageDate'", TextView.class);
        t.messageStatus = c_2.b(view, R.id.message_status, "field 'messageStatus'", ImageView.class);
        t.dividerView = c_2.a(view, R.id.channel_invite_divider, "field 'dividerView'");
        t.inviteJoin = c_2.b(view, R.id.invite_join, "field 'inviteJoin'", TextView.class);
        t.invitePreview = c_2.b(view, R.id.invite_preview, "field 'invitePreview'", TextView.class);
        t.buttonContainer = c_2.b(view, R.id.button_container, "field 'buttonContainer'", ViewGroup.class);
        t.channelBody = c_2.b(view, R.id.channel_body, "field 'channelBody'", ViewGroup.class);
        t.channelDescription = c_2.b(view, R.id.channel_description, "field 'channelDescription'", TextView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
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
