/*
 * Fills the ten annotated fields of a NewVideoChatBubbleView from views under source and nulls
 * them on unbind. Every lookup here is required, so a layout missing any of these ids makes the
 * constructor throw an exception naming the quoted field. The play, download, reload and progress
 * views are fetched as plain View, the rest with a type check against the declared field class.
 * unbind clears target last, so a repeated call throws.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.RoundedObservingImageView;

public class NewVideoChatBubbleView_ViewBinding<T extends NewVideoChatBubbleView> implements Unbinder {
    protected T target;

    public NewVideoChatBubbleView_ViewBinding(T target, View source) {
        // ButterKnife.bind in the owning view's constructor reaches this constructor, and the
        // visibility group is registered only afterwards, so every field set here is non-null by
        // then.
        this.target = target;
        target.buttonPlay = Utils.findRequiredView(source, R.id.chat_video_play, "field 'buttonPlay'");
        target.buttonDownload = Utils.findRequiredView(source, R.id.chat_video_not_downloaded, "field 'buttonDownload'");
        target.buttonReload = Utils.findRequiredView(source, R.id.chat_video_reload, "field 'buttonReload'");
        target.imageThumbnail = Utils.findRequiredViewAsType(source, R.id.chat_video_thumbnail, "field 'imageThumbnail'", RoundedObservingImageView.class);
        target.progressBar = Utils.findRequiredView(source, R.id.infinite_progress, "field 'progressBar'");
        target.textMessageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'textMessageDate'", TextView.class);
        target.containerStatus = Utils.findRequiredViewAsType(source, R.id.container_status, "field 'containerStatus'", ViewGroup.class);
        target.containerVideoTime = Utils.findRequiredViewAsType(source, R.id.container_video_time, "field 'containerVideoTime'", ViewGroup.class);
        target.chatVideoDuration = Utils.findRequiredViewAsType(source, R.id.chat_video_duration, "field 'chatVideoDuration'", TextView.class);
        target.chatVideoStatus = Utils.findRequiredViewAsType(source, R.id.chat_video_status, "field 'chatVideoStatus'", ImageView.class);
    }

    @Override
    public final void unbind() {
        T target = this.target;
        // A null target marks a binding that was already unbound.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.buttonPlay = null;
        target.buttonDownload = null;
        target.buttonReload = null;
        target.imageThumbnail = null;
        target.progressBar = null;
        target.textMessageDate = null;
        target.containerStatus = null;
        target.containerVideoTime = null;
        target.chatVideoDuration = null;
        target.chatVideoStatus = null;
        this.target = null;
    }
}
