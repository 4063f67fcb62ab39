/*
 * Binds the four annotated children of a BBMChannelPostMessageView by id under the given root,
 * checks each against its declared class, and clears them on unbind.
 */
package com.norvanor.messages.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.ObservingImageView;

public class BBMChannelPostMessageView_ViewBinding<T extends BBMChannelPostMessageView> implements Unbinder {
    protected T target;

    public BBMChannelPostMessageView_ViewBinding(T t, View view) {
        this.target = t;
        // A missing id or a view of the wrong class makes the lookup throw, naming the field in
        // the message.
        t.channelPostImage = Utils.findRequiredViewAsType(view, R.id.channel_post_image, "field 'channelPostImage'", ObservingImageView.class);
        t.channelPostChannelName = Utils.findRequiredViewAsType(view, R.id.channel_post_channel_name, "field 'channelPostChannelName'", InlineImageTextView.class);
        t.channelPostTitle = Utils.findRequiredViewAsType(view, R.id.channel_post_title, "field 'channelPostTitle'", InlineImageTextView.class);
        t.channelPostBody = Utils.findRequiredViewAsType(view, R.id.channel_post_body, "field 'channelPostBody'", LinkifyTextView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // Guards against a second unbind, since target is set to null at the end of the first.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.channelPostImage = null;
        t.channelPostChannelName = null;
        t.channelPostTitle = null;
        t.channelPostBody = null;
        this.target = null;
    }
}
