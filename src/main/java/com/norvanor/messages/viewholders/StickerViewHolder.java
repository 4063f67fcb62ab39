/*
 * Shows a sticker message as an image inside a plain bubble with no tail, and opens the sticker's
 * details on tap. bindContent stores the message's stickerId, resolves an image URL from the
 * Sticker record, falls back to getStickerImage when needed, and hands the URL to Glide through
 * one reused target. The stored stickerId is shared with the click listener, which reads it only
 * when tapped, so a tap acts on the most recent bind. createContentView must run before
 * bindContent and recycle, since both use the sticker view it creates.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.StickerEvents;
import com.norvanor.diagnostics.EventTracker.StickerSource;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMStickerView;
import com.norvanor.messages.view.ChatBubble;
import com.norvanor.messages.view.PlainChatBubble;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.Sticker;
import com.norvanor.chat.StickerImage;
import com.norvanor.chat.StickerImageRequest;
import com.norvanor.ui.activities.StickerDetailsActivity;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

import java.util.Collections;
import java.util.List;

public final class StickerViewHolder extends MessageViewHolder {

    /**
     * Built in createContentView; it supplies the image, date and status views the base class asks
     * for.
     */
    private BBMStickerView stickerView;
    final EventTracker tracker;
    /**
     * Written on every bind and read later by the click condition and getStickerImage; both treat
     * null as empty.
     */
    String stickerId;
    final BbmdsModel dataManager;
    /**
     * Created once per content view and reused for each load, so a new Glide request into it
     * replaces the one still pending for a recycled row.
     */
    private com.bumptech.glide.request.target.GlideDrawableImageViewTarget imageTarget;
    /**
     * Kept so createBubble can pick the incoming or outgoing plain bubble.
     */
    private boolean incoming;

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup parent) {
        this.stickerView = new BBMStickerView(getActivity());
        this.stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final StickerViewHolder holder = StickerViewHolder.this;
                final Activity activity = StickerViewHolder.this.getActivity();
                // The condition returns false only while the sticker or its lowest-size image is
                // still MAYBE. It returns true once both are settled, including when either is NO
                // or the stickerId is empty, and in those cases nothing opens.
                ConditionalMonitor.startWatching(new Condition() {
                    @Override
                    public final boolean test() throws ObservableException {
                        String requestedStickerId = holder.stickerId == null ? "" : holder.stickerId;
                        boolean actionTaken = true;
                        if (!TextUtils.isEmpty(requestedStickerId)) {
                            Sticker sticker = holder.dataManager.getSticker(requestedStickerId);
                            StickerImage stickerImage = holder.getStickerImage();
                            actionTaken = ((stickerImage.exists == TriState.MAYBE) || (sticker.exists == TriState.MAYBE)) ? false : true;
                            // Details open only when both records are YES; for example, sticker
                            // YES with image NO yields true with no action.
                            if (stickerImage.exists == TriState.YES && sticker.exists == TriState.YES) {
                                String selectedImage = stickerImage.path;
                                String selectedPackId = sticker.packId;
                                Intent intent = new Intent(holder.getActivity(), StickerDetailsActivity.class);
                                intent.putExtra("pack_id", selectedPackId);
                                intent.putExtra("showStickerDetail", selectedImage);
                                intent.putExtra("externalStickerId", sticker.externalId);
                                intent.putExtra("viewSource", StickerSource.FullSticker);
                                // With a live activity the details screen starts for result with
                                // request code 10 and is asked to refresh after a purchase.
                                if (activity != null) {
                                    intent.putExtra("updateAfterPurchase", true);
                                    activity.startActivityForResult(intent, 10);
                                } else {
                                    holder.getActivity().startActivity(intent);
                                }
                                // The click is tracked only after the screen is launched, with the
                                // same pack and external ids that went into the intent.
                                holder.tracker.initialize(StickerEvents.stickerClickEvent(sticker.packId, sticker.externalId));
                            }
                        }
                        return actionTaken;
                    }
                });
            }
        });
        this.stickerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Returning false for a detached view leaves the long press unconsumed instead of
                // opening a context menu without a window.
                if (!android.support.v4.view.ViewCompat.isAttachedToWindow(v)) {
                    return false;
                }
                StickerViewHolder.this.getActivity().openContextMenu(v);
                return true;
            }
        });
        this.imageTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(this.stickerView.getStickerImage(), 2);
        return this.stickerView;
    }

    public StickerViewHolder(Activity activity, boolean incoming, BbmdsModel dataManager, EventTracker tracker) {
        super(activity, incoming);
        this.dataManager = dataManager;
        this.tracker = tracker;
        this.incoming = incoming;
    }

    @Override
    protected final boolean shouldShowTail(DecoratedMessage decoratedMessage) {
        return false;
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.stickerView);
    }

    @Override
    protected final ChatBubble createBubble() {
        return new PlainChatBubble(getActivity(), this.incoming);
    }

    @Override
    public final boolean shouldUseAlternateIcons() {
        return true;
    }

    @Override
    public final void bindContent(DecoratedMessage item) {
        String imageUrl;
        Message message = item.message;
        // Stored before any lookup, so a later tap uses this message's sticker even when no URL is
        // found.
        this.stickerId = message.stickerId;
        // An empty stickerId gives an empty URL, so no load starts for this bind.
        if (message.stickerId.isEmpty()) {
            imageUrl = "";
        } else {
            Sticker sticker = this.dataManager.getSticker(message.stickerId);
            String url = "";
            // Only a sticker whose existence is YES supplies a URL; MAYBE or NO leave it empty for
            // this bind.
            if (sticker.exists == TriState.YES) {
                url = sticker.imageUrl;
                // An owned sticker with no image of its own falls back to the URL of the
                // lowest-size StickerImage.
                if (url.isEmpty()) {
                    url = getStickerImage().path;
                }
            }
            imageUrl = url;
        }
        // A null URL skips loading, and so does an empty one.
        if (imageUrl != null) {
            try {
                if (!imageUrl.isEmpty()) {
                    Context context = this.stickerView.getContext();
                    // The sticker is decoded to a square with this pixel size on both sides and
                    // fitted inside it.
                    int stickerSize = context.getResources().getDimensionPixelSize(R.dimen.conversation_sticker_message_height);
                    if (!ImageUtil.isViewDestroyed(this.stickerView)) {
                        // SOURCE caches the downloaded original on disk, and the signature from
                        // ImageUtil.createCacheKey becomes part of the cache key alongside the
                        // URL.
                        com.bumptech.glide.Glide.with(context).load(imageUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).signature(ImageUtil.createCacheKey(context, imageUrl)).placeholder(R.drawable.sticker_placeholder_thumbnail).dontAnimate().override(stickerSize, stickerSize).fitCenter().into(this.imageTarget);
                    }
                }
            } catch (Exception e) {
                // Load failures are logged and swallowed, so a bad URL never aborts binding the
                // row.
                Logger.error("Sticker Holder", new Object[]{e.getMessage()});
            }
        }
    }

    /**
     * Returns the StickerImage with the lowest size for the current stickerId. When none is
     * picked it returns a new image with MAYBE existence, which keeps the click condition waiting.
     */
    final StickerImage getStickerImage() {
        // A null id is requested as an empty one.
        String stickerId = this.stickerId == null ? "" : this.stickerId;
        StickerImage defaultImage = new StickerImage();
        defaultImage.exists = TriState.MAYBE;
        StickerImageRequest request = new StickerImageRequest();
        request.setStickerId(stickerId);
        ObservableList images = this.dataManager.observeStickerImage(request);
        if (images.isLoaded()) {
            return defaultImage;
        }
        // Keeps the first image with the lowest size
        StickerImage selectedImage = null;
        for (StickerImage image : (List<StickerImage>) images.get()) {
            // On equal keys the earlier image is kept. size must parse as a long, or
            // NumberFormatException escapes this method.
            if (selectedImage != null && Long.parseLong(selectedImage.size) <= Long.parseLong(image.size)) {
                image = selectedImage;
            }
            selectedImage = image;
        }
        if (selectedImage == null) {
            Logger.info("No StickerImage found for stickerId " + stickerId);
            return defaultImage;
        }
        return selectedImage;
    }

    @Override
    public final boolean isDateTimeStatusHidden() {
        return true;
    }

    @Override
    public final TextView getDateView() {
        return this.stickerView.getMessagedate();
    }

    @Override
    public final ImageView getStatusIcon() {
        return this.stickerView.getMessageStatus();
    }

    @Override
    public final void recycle() {
        // Resets to the placeholder so a reused row shows no stale sticker while its next load is
        // pending.
        this.stickerView.getStickerImage().setImageResource(R.drawable.sticker_placeholder_thumbnail);
    }
}
