/*
 * A FrameLayout for a video message bubble that inflates its layout, binds its views and switches
 * which of its download, progress, play and reload controls is visible. The constructor registers
 * those four views plus the video time container with a ViewVisibilityGroup. Each show method
 * passes one control together with the time container to that group's showOnlyViews. Getters
 * expose the thumbnail, date and status views for callers to fill, and setDuration writes the
 * duration text.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.RoundedObservingImageView;
import com.norvanor.util.ViewVisibilityUtils;

import java.util.Arrays;

public class NewVideoChatBubbleView extends FrameLayout {
    private final ViewVisibilityUtils.ViewVisibilityGroup visibilityController = new ViewVisibilityUtils.ViewVisibilityGroup();
    @BindView(R.id.chat_video_not_downloaded)
    View buttonDownload;
    @BindView(R.id.chat_video_play)
    View buttonPlay;
    @BindView(R.id.chat_video_reload)
    View buttonReload;
    @BindView(R.id.chat_video_duration)
    TextView chatVideoDuration;
    @BindView(R.id.chat_video_status)
    ImageView chatVideoStatus;
    @BindView(R.id.container_status)
    ViewGroup containerStatus;
    @BindView(R.id.container_video_time)
    ViewGroup containerVideoTime;
    @BindView(R.id.chat_video_thumbnail)
    RoundedObservingImageView imageThumbnail;
    @BindView(R.id.infinite_progress)
    View progressBar;
    @BindView(R.id.message_date)
    TextView textMessageDate;

    /**
     * The public constructor reaches the real one through two private overloads whose byte and
     * char arguments are ignored; only the Context is used.
     */
    public NewVideoChatBubbleView(Context context) {
        this(context, (byte) 0);
    }

    private NewVideoChatBubbleView(Context context, byte b2) {
        this(context, '\0');
    }

    private NewVideoChatBubbleView(Context context, char c2) {
        // Passes a null AttributeSet and zero style, so XML attributes never apply to this view.
        super(context, null, 0);
        LayoutInflater.from(context).inflate(R.layout.new_chat_bubble_video, this);
        // Binding must follow inflation, and registration below must follow binding, or the
        // registered list would hold null views.
        ButterKnife.bind(this);
        this.imageThumbnail.setLongClickable(true);
        // containerStatus is not registered, so the show methods never touch it; only
        // setContainerStatusVisibility changes its visibility.
        this.visibilityController.setRegisteredViews(Arrays.asList(new View[]{this.buttonPlay, this.buttonDownload, this.buttonReload, this.progressBar, this.containerVideoTime}));
    }

    public final void showDownloadButton() {
        // Every show method passes containerVideoTime along with its control, so the time
        // container is included in each of the four states.
        this.visibilityController.showOnlyViews(this.buttonDownload, this.containerVideoTime);
    }

    public final void showProgress() {
        this.visibilityController.showOnlyViews(this.progressBar, this.containerVideoTime);
    }

    public final void showPlayButton() {
        this.visibilityController.showOnlyViews(this.buttonPlay, this.containerVideoTime);
    }

    public final void showReloadButton() {
        this.visibilityController.showOnlyViews(this.buttonReload, this.containerVideoTime);
    }

    public void setContainerStatusVisibility(int visibility) {
        this.containerStatus.setVisibility(visibility);
    }

    public RoundedObservingImageView getImageThumbnail() {
        return this.imageThumbnail;
    }

    public TextView getTextMessageDate() {
        return this.textMessageDate;
    }

    public void setDuration(String duration) {
        this.chatVideoDuration.setText(duration);
    }

    public ImageView getMessageStatusView() {
        return this.chatVideoStatus;
    }
}
