/*
 * Builds a chat bubble for a shared video by inflating a layout into this LinearLayout and binding
 * sixteen child views to fields. Callers use the getters to fill in the thumbnails, title, size,
 * progress, date, status and the accept, decline and cancel controls. The one-argument constructor
 * is the only public entry point. It chains through the private overloads to the one that inflates
 * and binds, so every field is non-null once construction returns. The fields stay non-null until
 * the binding's unbind clears them.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.RoundedObservingImageView;

public class BBMNewShareVideoView extends LinearLayout {
    /**
     * Each id here must exist in the inflated layout with a matching type, or binding throws
     * during construction and the bubble is never created.
     */
    @BindView(R.id.chat_video_play)
    View buttonPlay;
    @BindView(R.id.video_sharing_completed_view)
    View videoSharingCompletedView;
    @BindView(R.id.video_sharing_progressing_view)
    View videoSharingProgressingView;
    @BindView(R.id.button_divider)
    View buttonDivider;
    @BindView(R.id.button_decline_accept_container)
    LinearLayout buttonContainer;

    @BindView(R.id.small_video_thumbnail)
    RoundedObservingImageView smallVideoThumbnail;
    @BindView(R.id.large_video_thumbnail)
    RoundedObservingImageView largeVideoThumbnail;
    @BindView(R.id.video_title)
    TextView videoTitle;
    @BindView(R.id.size_info)
    TextView videoSizeInfo;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;
    @BindView(R.id.video_sharing_status)
    TextView videoSharingStatus;
    @BindView(R.id.accept)
    TextView accept;
    @BindView(R.id.decline)
    TextView decline;
    @BindView(R.id.cancel)
    TextView cancel;

    /**
     * The byte value only selects the private overload and is never read.
     */
    public BBMNewShareVideoView(Context context) {
        this(context, (byte) 0);
    }

    // Chained overloads; the last one inflates and binds the layout.
    private BBMNewShareVideoView(Context context, byte overload) {
        this(context, '\0');
    }

    private BBMNewShareVideoView(Context context, char overload) {
        // No attribute set and a default style attribute of 0 are passed, so the look comes only
        // from the inflated layout.
        super(context, null, 0);

        // Inflation must come before bind, because bind looks the ids up among the children this
        // call attaches to the view.
        LayoutInflater.from(context).inflate(R.layout.new_chat_bubble_share_video, this);
        ButterKnife.bind(this);

        // This can only run after bind, since the field is null before then.
        largeVideoThumbnail.setLongClickable(true);
    }

    /**
     * Each getter returns the field as bound, so it returns null once unbind has run.
     */
    public View getVideoSharingProgressingView() {
        return videoSharingProgressingView;
    }

    public RoundedObservingImageView getSmallVideoThumbnail() {
        return smallVideoThumbnail;
    }

    public RoundedObservingImageView getLargeVideoThumbnail() {
        return largeVideoThumbnail;
    }

    public View getVideoSharingCompletedView() {
        return videoSharingCompletedView;
    }

    public View getButtonPlay() {
        return buttonPlay;
    }

    public TextView getVideoTitle() {
        return videoTitle;
    }

    public TextView getVideoSizeInfo() {
        return videoSizeInfo;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getMessageDate() {
        return messageDate;
    }

    public ImageView getMessageStatus() {
        return messageStatus;
    }

    public TextView getAccept() {
        return accept;
    }

    public TextView getDecline() {
        return decline;
    }

    public TextView getCancel() {
        return cancel;
    }

    public TextView getVideoSharingStatus() {
        return videoSharingStatus;
    }

    public View getButtonDivider() {
        return buttonDivider;
    }

    public LinearLayout getButtonContainer() {
        return buttonContainer;
    }

}
