/*
 * Renders an image asset posted in a group chat, loads it with Glide and shows a download,
 * progress or reload overlay that matches the asset's transfer state. Each bind reads the
 * GroupMessage again, parses its asset JSON into MediaInfo and wires the thumbnail's click to the
 * ShareEventListener according to that state. Binding also sets isCaptioned, which later decides
 * where the date and status appear through hidesDateTimeStatus and getDateView. recycle clears the
 * Glide request and the bound item.
 */
package com.norvanor.messages.viewholders.group;

import com.norvanor.R;
import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.group.GroupStore;
import com.norvanor.group.MediaInfo;
import com.norvanor.group.MediaInfo.TransferState;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMAssetImageView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.ui.messages.ShareEventListener;
import com.norvanor.util.MediaStorage;
import com.norvanor.util.StringUtils;
import com.norvanor.util.autodownload.AutoDownloadPrefs;
import com.norvanor.util.image.BlurTransformation;
import com.norvanor.util.image.ClearTransformation;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Group image-asset bubble. The GroupMessage is looked up again in the GroupStore by primary key on
 * every bind.
 */
public class GroupAssetImageHolder extends BaseGroupMessageHolder {
    private ObservingImageView thumbnailView;
    private final GroupStore dataSource;
    private GroupMessage currentItem;
    private boolean isCaptioned = false;
    /**
     * Clear transformation for a downloaded image or an incoming message. sentTransform blurs an
     * outgoing image whose transfer has not succeeded.
     */
    private com.bumptech.glide.load.resource.bitmap.BitmapTransformation defaultTransform;
    private BBMAssetImageView assetView;
    private final BlurTransformation sentTransform;
    private AutoDownloadPrefs autoDownload;
    protected ShareEventListener listener;
    /**
     * Set from the constructor. It picks the file and the transformation and decides what a tap on
     * a failed transfer does.
     */
    final boolean outgoing;

    public GroupAssetImageHolder(Activity activity, GroupStore dataSource, boolean isOutgoing, ShareEventListener listener, ImageFetcher imageFetcher) {
        super(activity, isOutgoing, imageFetcher);
        this.outgoing = isOutgoing;
        this.dataSource = dataSource;
        this.listener = listener;
        this.sentTransform = new BlurTransformation(activity);
        this.defaultTransform = new ClearTransformation(activity);
        this.autoDownload = Alaskaki.getInstance().getAppComponent().getAutoDownloadPrefs();
    }

    @Override
    public final View createContentView() {
        this.assetView = new BBMAssetImageView(getActivity());
        // The generated binding attaches the long click to chat_image_thumbnail, so that id must
        // exist inside the asset view.
        ButterKnife.bind(this, this.assetView);
        this.thumbnailView = this.assetView.getImageThumbnail();
        // The image is kept when the view detaches. Glide.clear in recycle and in the JSON error
        // path releases it instead.
        this.thumbnailView.setCleanupOnDetachedFromWindow(false);
        return this.assetView;
    }

    @OnLongClick(R.id.chat_image_thumbnail)
    boolean onImageLongClick() {
        getActivity().openContextMenu(this.assetView);
        return true;
    }

    @Override
    public final void bindContent(DecoratedGroupChat message) throws ObservableException {
        this.currentItem = this.dataSource.getGroupMessage(message.groupChat.getId());
        try {
            // MediaInfo is built from the asset JSON. A JSONException is logged and skips the rest
            // of the bind, clearing the image, overlays and click listener from the previous bind.
            final MediaInfo mediaInfo = new MediaInfo(this.currentItem.assetImage);
            // isCaptioned is true when the caption is blank. The flag picks which status container
            // is shown at the end of the bind and which date view getDateView returns.
            this.isCaptioned = StringUtils.isBlank(mediaInfo.caption);
            this.bubble.setText(mediaInfo.caption);
            // An outgoing image whose transfer has not succeeded, for example one InProgress,
            // loads its thumbnailPath. An incoming image, or any image in Success, loads the full
            // path.
            String filePath = MediaStorage.toAbsolutePath((mediaInfo.transferState == TransferState.Success || !this.outgoing) ? mediaInfo.path : mediaInfo.thumbnailPath);
            Point size = MessageViewHelper.getBubbleSizeForFile(getActivity(), filePath);
            this.assetView.getLayoutParams().width = size.x;
            this.assetView.getLayoutParams().height = size.y;
            // Glide rejects loads for a destroyed activity, so the load is skipped then while the
            // overlays and listeners are still set.
            if (!ImageUtil.isActivityDestroyed(getActivity())) {
                Glide.with(getActivity()).load(filePath).centerCrop().transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{(mediaInfo.transferState == TransferState.Success || !this.outgoing) ? this.defaultTransform : this.sentTransform}).into(this.thumbnailView);
            }
            if (TransferState.NotDownloaded == mediaInfo.transferState) {
                this.assetView.showDownloadButton();
                // With image auto-download on, bind makes the same listener call that a tap on
                // NotDownloaded makes, so the request goes out without a tap.
                if (this.autoDownload.shouldAutoDownloadImage()) {
                    this.listener.onTitleChanged(this.currentItem.conversationId, this.currentItem.messageKey);
                }
            } else if (TransferState.InProgress == mediaInfo.transferState) {
                this.assetView.showProgressBar();
            } else if (TransferState.Success == mediaInfo.transferState) {
                this.assetView.hideLoadingViews();
            } else if (TransferState.Failed == mediaInfo.transferState) {
                this.assetView.showReloadButton();
            }
            // The message and mediaInfo are captured as finals, so a tap acts on this bind's state
            // even after currentItem is replaced or cleared.
            final GroupMessage asset = this.currentItem;
            this.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Success opens the media. An incoming Failed goes to onSubtitleChanged, while
                    // an outgoing Failed and NotDownloaded go to onTitleChanged. InProgress and
                    // any other state ignore the tap.
                    switch (mediaInfo.transferState) {
                        case Success:
                            GroupAssetImageHolder.this.listener.onMessageChanged(mediaInfo, asset);
                            return;
                        case Failed:
                            if (!GroupAssetImageHolder.this.outgoing) {
                                GroupAssetImageHolder.this.listener.onSubtitleChanged(asset.conversationId, asset.messageKey);
                                return;
                            }
                            // an outgoing failure falls through to the download request
                        case NotDownloaded:
                            GroupAssetImageHolder.this.listener.onTitleChanged(asset.conversationId, asset.messageKey);
                            return;
                        default:
                            return;
                    }
                }
            });
            // When the flag is set, the asset view's own status container is shown and the
            // bubble's date and status row is hidden. Otherwise it is the reverse.
            if (this.isCaptioned) {
                this.assetView.getStatusContainer().setVisibility(View.VISIBLE);
                this.bubble.dateTimeStatusContainer.setVisibility(View.GONE);
                return;
            }
            this.assetView.getStatusContainer().setVisibility(View.GONE);
            this.bubble.dateTimeStatusContainer.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(GroupAssetImageHolder.class.getSimpleName(), e);
            Glide.clear(this.thumbnailView);
            this.assetView.hideLoadingViews();
            this.thumbnailView.setOnClickListener(null);
        }
    }

    @Override
    public final void recycle() {
        // Clears the Glide target and resets the flag, so hidesDateTimeStatus and getDateView fall
        // back to the bubble's own row until the next bind.
        Glide.clear(this.thumbnailView);
        this.currentItem = null;
        this.isCaptioned = false;
    }

    @Override
    public final List<View> getViews() {
        return Arrays.asList(new View[]{this.bubble.container});
    }

    @Override
    public final boolean hidesDateTimeStatus() {
        return this.isCaptioned;
    }

    @Override
    public final TextView getDateView() {
        if (this.isCaptioned) {
            return this.assetView.getPictureMessageDate();
        }
        return super.getDateView();
    }
}
