/*
 * Fills and clears the view fields of a share-video bubble. The constructor looks each id up under
 * a source view and stores the result on the target. unbind later nulls the same sixteen fields
 * and drops the target. The calls must run in this order: the constructor, then at most one
 * unbind, because a second unbind throws.
 */
package com.norvanor.messages.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;
import com.norvanor.ui.RoundedObservingImageView;

public class BBMNewShareVideoView_ViewBinding<T extends BBMNewShareVideoView> implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind reads null here as a sign that it was
     * already called.
     */
    protected T target;

    /**
     * source is the view whose children are searched; when the bubble binds itself, target and
     * source are the same object.
     */
    public BBMNewShareVideoView_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredView throws IllegalStateException naming the field from the quoted text if
        // the id is absent. A layout missing several ids therefore fails at the first one in this
        // order.
        target.videoSharingProgressingView = Utils.findRequiredView(source, R.id.video_sharing_progressing_view, "field 'videoSharingProgressingView'");
        // The AsType variant also checks the type and throws if the found view is not a
        // RoundedObservingImageView, rather than failing later at a cast.
        target.smallVideoThumbnail = Utils.findRequiredViewAsType(source, R.id.small_video_thumbnail, "field 'smallVideoThumbnail'", RoundedObservingImageView.class);
        target.largeVideoThumbnail = Utils.findRequiredViewAsType(source, R.id.large_video_thumbnail, "field 'largeVideoThumbnail'", RoundedObservingImageView.class);
        target.videoSharingCompletedView = Utils.findRequiredView(source, R.id.video_sharing_completed_view, "field 'videoSharingCompletedView'");
        target.buttonPlay = Utils.findRequiredView(source, R.id.chat_video_play, "field 'buttonPlay'");
        target.videoTitle = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'videoTitle'", TextView.class);
        target.videoSizeInfo = Utils.findRequiredViewAsType(source, R.id.size_info, "field 'videoSizeInfo'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
        target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
        target.messageStatus = Utils.findRequiredViewAsType(source, R.id.message_status, "field 'messageStatus'", ImageView.class);
        target.videoSharingStatus = Utils.findRequiredViewAsType(source, R.id.video_sharing_status, "field 'videoSharingStatus'", TextView.class);
        target.buttonDivider = Utils.findRequiredView(source, R.id.button_divider, "field 'buttonDivider'");
        target.accept = Utils.findRequiredViewAsType(source, R.id.accept, "field 'accept'", TextView.class);
        target.decline = Utils.findRequiredViewAsType(source, R.id.decline, "field 'decline'", TextView.class);
        target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", TextView.class);
        target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.button_decline_accept_container, "field 'buttonContainer'", LinearLayout.class);
    }

    @Override
    public final void unbind() {
        // A local copy, so the null check and the clearing act on the same reference.
        T target = this.target;
        if (target == null) {
            // Reached on a second unbind, because the last step below nulls target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping each child reference lets the views be released with their layout. After this,
        // every getter on the bubble returns null.
        target.videoSharingProgressingView = null;
        target.smallVideoThumbnail = null;
        target.largeVideoThumbnail = null;
        target.videoSharingCompletedView = null;
        target.buttonPlay = null;
        target.videoTitle = null;
        target.videoSizeInfo = null;
        target.progressBar = null;
        target.messageDate = null;
        target.messageStatus = null;
        target.videoSharingStatus = null;
        target.buttonDivider = null;
        target.accept = null;
        target.decline = null;
        target.cancel = null;
        target.buttonContainer = null;
        // Cleared last, so the guard above rejects any later call.
        this.target = null;
    }
}
