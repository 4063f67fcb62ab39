package com.norvanor.ui.messages;

import android.app.Activity;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.group.MediaTransfer;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.image.ImageFetcher;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * A group video message in the old bubble style: the caption above a picture of the video, with
 * a play, progress, reload or error mark over it chosen by the video's transfer state. Subclasses
 * pick the bubble side, how the picture is loaded and what a tap does.
 */
public abstract class GroupVideoHolder implements ItemBinder, BubbleViews {
    protected final Activity activity;
    protected final ImageFetcher imageLoader;
    protected final StringActionListener statusLoader;
    /**
     * Decodes a frame of a local video file for Glide; built once per holder.
     */
    protected final FileDescriptorBitmapDecoder decoder;
    protected ChatBubbleHolder bubble;
    protected TextView captionText;
    protected ImageView videoThumbnail;
    protected View play;
    protected View progress;
    protected View reload;
    protected View error;
    protected OverlayToggle toggle;

    public GroupVideoHolder(Activity activity, ImageFetcher imageLoader, StringActionListener listener) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.statusLoader = listener;
        this.decoder = new FileDescriptorBitmapDecoder(new VideoBitmapDecoder(), Glide.get(activity).getBitmapPool(), DecodeFormat.PREFER_ARGB_8888);
    }

    public abstract ChatBubbleHolder createBubble(LayoutInflater inflater, ViewGroup parent);

    /**
     * Sets what a tap on the picture does for this transfer.
     */
    protected abstract void showMediaDetails(MediaTransfer transfer, String messageId);

    /**
     * Called for a transfer state this holder does not know.
     */
    protected abstract void showUnknownState();

    /**
     * Sizes the picture and loads it for this transfer.
     */
    protected abstract void showMediaInfo(MediaTransfer transfer);

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        this.bubble = createBubble(inflater, parent);
        View content = this.bubble.inflateContent(inflater, R.layout.chat_bubble_group_video);
        this.captionText = (TextView) content.findViewById(R.id.message_body);
        this.bubble.styleText(this.captionText);
        this.videoThumbnail = (ImageView) content.findViewById(R.id.group_video_thumbnail);
        this.play = content.findViewById(R.id.group_video_play);
        this.progress = content.findViewById(R.id.group_video_progress);
        this.reload = content.findViewById(R.id.group_video_reload);
        this.error = content.findViewById(R.id.group_video_error);
        this.toggle = new OverlayToggle(this.play, this.progress, this.reload, this.error);
        this.videoThumbnail.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                GroupVideoHolder.this.activity.openContextMenu(view);
                return true;
            }
        });
        return this.bubble.getRootView();
    }

    @Override
    public void bind(Object object, int position) throws ObservableException {
        DecoratedGroupChat decorated = (DecoratedGroupChat) object;
        GroupMessage message = decorated.groupChat;
        this.bubble.bindSummary(decorated, this.imageLoader);
        MessageViewHelper.setTextSizeScaled(this.captionText, decorated.scaleFactor.get().floatValue());
        try {
            MediaTransfer transfer = new MediaTransfer(message.video);
            this.captionText.setText(transfer.caption);
            this.captionText.setVisibility(TextUtils.isEmpty(transfer.caption) ? View.GONE : View.VISIBLE);
            switch (transfer.transferState) {
                case Success:
                    this.toggle.show(this.play);
                    break;
                case InProgress:
                    this.toggle.show(this.progress);
                    break;
                case NotDownloaded:
                case Failed:
                    showReload();
                    break;
                default:
                    showUnknownState();
                    break;
            }
            showMediaInfo(transfer);
            showMediaDetails(transfer, message.getId());
        } catch (JSONException e) {
            // A video field that cannot be read shows the error mark and no tap action.
            Logger.error(e);
            this.captionText.setVisibility(View.GONE);
            this.toggle.show(this.error);
            this.videoThumbnail.setOnClickListener(null);
        }
    }

    protected final void showReload() {
        this.toggle.show(this.reload);
    }

    protected static void applySize(View view, Point size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size.x;
        params.height = size.y;
        view.setLayoutParams(params);
    }

    @Override
    public void recycle() {
        this.bubble.clear();
        this.captionText.setText(null);
        this.videoThumbnail.setOnClickListener(null);
        this.videoThumbnail.setImageDrawable(null);
    }

    @Override
    public List<View> getViews() {
        return Collections.singletonList((View) this.videoThumbnail);
    }

    /**
     * Shows one of the marks over the picture and hides the others.
     */
    protected static final class OverlayToggle {
        private final View[] marks;

        OverlayToggle(View... marks) {
            this.marks = marks;
        }

        public final void show(View shown) {
            for (View mark : this.marks) {
                mark.setVisibility(mark == shown ? View.VISIBLE : View.GONE);
            }
        }
    }
}
