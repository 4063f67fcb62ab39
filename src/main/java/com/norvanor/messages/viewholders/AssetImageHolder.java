/*
 * Shows a chat message that carries a media asset image inside a message bubble. createContentView
 * builds the asset view and binds the long-click handler to it, so it must run before bindContent,
 * which uses assetImageView and imageView. bindContent reads the message's rich content and parses
 * it into a MediaAsset. It then picks a file, sizes the view from that file, loads the image with
 * Glide and shows the overlay and tap action that match the asset status. The showingStatus flag
 * is set when the caption is empty and is shared by the status, date and icon getters, so that
 * date and status are drawn on the picture instead of the bubble row. recycle clears the Glide
 * load and resets the flag.
 */
package com.norvanor.messages.viewholders;

import com.norvanor.R;
import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMAssetImageView;
import com.norvanor.models.MediaAsset;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.MessageCallbacks;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.util.MediaStorage;
import com.norvanor.util.StringUtils;
import com.norvanor.util.image.BlurTransformation;
import com.norvanor.util.image.ClearTransformation;
import com.norvanor.util.image.ImageUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class AssetImageHolder extends MessageViewHolder {
    private final BbmdsModel dataManager;
    /**
     * Together with the asset status, decides the image source, the transformation and what a tap
     * on a Failed asset does.
     */
    final boolean outgoing;
    protected MessageCallbacks actionListener;
    /**
     * Blur applied only to outgoing assets that are not yet Available.
     */
    private final BlurTransformation localImageLoader;
    /**
     * Transformation used for every other asset.
     */
    private final BitmapTransformation remoteImageLoader;
    private ObservingImageView imageView;
    private BBMAssetImageView assetImageView;
    /**
     * Message from the last bind; the click listener captures its own copy, and recycle sets this
     * to null.
     */
    private Message message;
    /**
     * True when the bound asset has an empty or null caption; false after recycle.
     */
    private boolean showingStatus = false;

    /**
     * Both transformations are created once per holder and reused for every bind.
     */
    public AssetImageHolder(Activity context, BbmdsModel dataManager, boolean outgoing, MessageCallbacks actionListener) {
        super(context, outgoing);
        this.outgoing = outgoing;
        this.dataManager = dataManager;
        this.actionListener = actionListener;
        localImageLoader = new BlurTransformation(context);
        remoteImageLoader = new ClearTransformation(context);
    }

    @Override
    public final List<View> getViews() {
        return Arrays.asList(bubble.container);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // The content view is built in code rather than inflated, and ButterKnife.bind then wires
        // chat_image_thumbnail inside it to onImageLongClick.
        assetImageView = new BBMAssetImageView(getActivity());
        ButterKnife.bind(this, assetImageView);
        imageView = assetImageView.getImageThumbnail();
        // Detach cleanup is turned off; the image is released explicitly through Glide.clear in
        // recycle and in the JSON error path.
        imageView.setCleanupOnDetachedFromWindow(false);
        return assetImageView;
    }

    @Override
    public final boolean shouldUseAlternateIcons() {
        // Alternate icons are used whenever the status is drawn over the picture.
        return showingStatus || super.shouldUseAlternateIcons();
    }

    @Override
    public final void bindContent(final DecoratedMessage message) throws ObservableException {
        this.message = message.message;
        RichContent richMessage = dataManager.getTextMessageContext(
                this.message.textMessageContextId);
        try {
            // MediaAsset parses assetImage; a JSONException skips straight to the catch block.
            final MediaAsset asset = new MediaAsset(richMessage.assetImage);

            // An empty caption moves date and status onto the image, since the bubble has no text
            // row to hold them.
            showingStatus = StringUtils.isEmptyOrNull(asset.caption);
            bubble.setText(asset.caption);

            final String source;

            // An outgoing asset that is not yet Available shows its local thumbnail. Every other
            // case uses asset.path, including an incoming NotDownloaded asset; for example, an
            // outgoing InProgress asset loads its thumbnail, and an incoming InProgress asset
            // loads its path.
            if (asset.status != MediaAsset.MediaAssetStatus.Available && outgoing) {
                source = MediaStorage.toAbsolutePath(asset.thumbnail);
            } else {
                source = MediaStorage.toAbsolutePath(asset.path);
            }

            // The view size is set from the chosen file before the load starts.
            Point size = MessageViewHelper.getBubbleSizeForFile(getActivity(), source);
            assetImageView.getLayoutParams().width = size.x;
            assetImageView.getLayoutParams().height = size.y;

            // Glide.with rejects a destroyed activity, so the load is skipped then and the sizing
            // above still applies.
            if (!ImageUtil.isActivityDestroyed(getActivity())) {
                // Uses the same test as the source choice: the blur for a local thumbnail, the
                // clear transformation otherwise.
                Glide.with(getActivity())
                        .load(source)
                        .centerCrop()
                        .transform(asset.status != MediaAsset.MediaAssetStatus.Available && outgoing ? localImageLoader : remoteImageLoader)
                        .into(imageView);
            }

            // A NotDownloaded asset triggers the same callback as a tap, right away, but only
            // while auto download allows it. Otherwise the tap handler below is the only path.
            if (MediaAsset.MediaAssetStatus.NotDownloaded == asset.status) {
                // A status outside these four leaves the overlay from the previous bind in place.
                assetImageView.showDownloadButton();
                Alaskaki instance = Alaskaki.getInstance();
                if (instance.getAppComponent().getAutoDownloadPrefs().shouldAutoDownloadImage()) {
                    actionListener.onMessageTagged(this.message.id, this.message.conversationId);
                }
            } else if (MediaAsset.MediaAssetStatus.InProgress == asset.status) {
                assetImageView.showProgressBar();
            } else if (MediaAsset.MediaAssetStatus.Available == asset.status) {
                assetImageView.hideLoadingViews();
            } else if (MediaAsset.MediaAssetStatus.Failed == asset.status) {
                assetImageView.showReloadButton();
            }

            // Final copy for the listener, so a tap acts on the message from this bind even after
            // the field changes.
            final Message finalMessage = this.message;

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Switches on the asset captured at bind time, so a later status change is
                    // seen only after a rebind. InProgress and any other status do nothing on tap.
                    switch (asset.status) {
                        case Available:
                            actionListener.onMessageClicked(finalMessage);
                            break;
                        case Failed:
                            if (!outgoing) {
                                actionListener.onMessageRenamed(finalMessage.conversationId, finalMessage.id);
                                break;
                            }
                            // outgoing messages fall through
                        case NotDownloaded:
                            actionListener.onMessageTagged(finalMessage.id, finalMessage.conversationId);
                            break;
                        default:
                            break;
                    }
                }
            });

            // Exactly one of the two status areas is visible: the one on the image when there is
            // no caption, the bubble row otherwise.
            if (showingStatus) {
                assetImageView.getStatusContainer().setVisibility(View.VISIBLE);
                bubble.dateTimeStatusContainer.setVisibility(View.GONE);
            } else {
                assetImageView.getStatusContainer().setVisibility(View.GONE);
                bubble.dateTimeStatusContainer.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // On a JSONException the rest of the bind is skipped, and the image, overlays and click
            // listener from the previous bind are cleared.
            e.printStackTrace();
            // The error is logged before the views are reset.
            Logger.error("AssetImageHolder", e);
            Glide.clear(imageView);
            assetImageView.hideLoadingViews();
            imageView.setOnClickListener(null);
        }
    }

    @OnLongClick(R.id.chat_image_thumbnail)
    @SuppressWarnings("unused")
    boolean onImageLongClick() {
        // Opens the context menu for the whole asset view; returning true consumes the long click.
        getActivity().openContextMenu(assetImageView);
        return true;
    }

    @Override
    public final void recycle() {
        // Only the Glide load, the message and the flag are reset; the click listener and overlays
        // stay until the next bind replaces them.
        Glide.clear(imageView);
        message = null;
        showingStatus = false;
    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        // The bubble's date and status row is hidden exactly when the picture shows them.
        return showingStatus;
    }

    @Override
    public final TextView getDateView() {
        // Returns the date view on the picture while showingStatus is set, and the bubble's date
        // view otherwise.
        return showingStatus ? assetImageView.getPictureMessageDate() : super.getDateView();
    }

    @Override
    public final ImageView getStatusIcon() {
        // Chooses between the picture's status icon and the bubble's by the same rule as
        // getDateView.
        return showingStatus ? assetImageView.getPictureMessageStatus() : super.getStatusIcon();
    }
}
