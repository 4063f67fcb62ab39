/*
 * Shows a group sticker message as a plain image bubble with no delivery status row. bindContent
 * resolves the sticker's image address through the sticker store, falling back to the stored
 * sticker image path, and loads it with Glide into a square of a size taken from resources. A tap
 * starts a ConditionalMonitor condition that waits until the sticker and its image have both
 * settled and then opens the sticker details screen. A long press opens the context menu only when
 * the view is attached. findStickerImage is shared by binding and by the tap condition, and picks
 * one image among those stored for the current stickerId.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Sticker;
import com.norvanor.chat.StickerImage;
import com.norvanor.chat.StickerImageRequest;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMStickerView;
import com.norvanor.messages.view.ChatBubble;
import com.norvanor.messages.view.PlainChatBubble;
import com.norvanor.ui.activities.StickerDetailsActivity;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

import java.util.Collections;
import java.util.List;

public final class StickerViewHolder extends BaseGroupMessageHolder {
    /**
     * Written on each bind and read by the tap condition when it is tested, so a tap always acts
     * on the last bound message.
     */
    String stickerId;
    final BbmdsModel stickerStore;
    private BBMStickerView stickerView;
    private com.bumptech.glide.request.target.GlideDrawableImageViewTarget imageTarget;
    private boolean isOutgoing;

    @Override
    public final View createContentView() {
        this.stickerView = new BBMStickerView(getActivity());
        this.stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final Activity act = StickerViewHolder.this.getActivity();
                final int requestCode = 10;
                // re-evaluated until the sticker and its image are no longer pending
                Condition condition = new Condition() {
                    @Override
                    public final boolean test() throws ObservableException {
                        boolean done = true;
                        // A null id is treated as empty, and an empty id makes the condition
                        // finish at once without opening anything.
                        String stickerId = StickerViewHolder.this.stickerId == null ? "" : StickerViewHolder.this.stickerId;
                        if (!TextUtils.isEmpty(stickerId)) {
                            Sticker sticker = StickerViewHolder.this.stickerStore.getSticker(stickerId);
                            StickerImage stickerImage = StickerViewHolder.this.findStickerImage();
                            // The condition finishes unless the sticker or its image is still
                            // MAYBE. If either is NO and neither is MAYBE, it finishes without
                            // opening anything.
                            if (stickerImage.exists == TriState.MAYBE || sticker.exists == TriState.MAYBE) {
                                done = false;
                            }
                            // Details open only when both are YES. That same test returns true, so
                            // one tap opens at most one details screen.
                            if (stickerImage.exists == TriState.YES && sticker.exists == TriState.YES) {
                                String displayPath = stickerImage.path;
                                String packId = sticker.packId;
                                Intent intent = new Intent(StickerViewHolder.this.getActivity(), StickerDetailsActivity.class);
                                intent.putExtra("pack_id", packId);
                                intent.putExtra("showStickerDetail", displayPath);
                                intent.putExtra("externalStickerId", sticker.externalId);
                                intent.putExtra("viewSource", EventTracker.StickerSource.FullSticker);
                                if (act != null) {
                                    intent.putExtra("updateAfterPurchase", true);
                                    act.startActivityForResult(intent, requestCode);
                                } else {
                                    StickerViewHolder.this.getActivity().startActivity(intent);
                                }
                            }
                        }
                        return done;
                    }
                };
                ConditionalMonitor.startWatching(condition);
            }
        });
        this.stickerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                boolean consumedEvent = false;
                // The long press counts as consumed only when the view is attached to a window;
                // otherwise false is returned and the event passes on.
                if (android.support.v4.view.ViewCompat.isAttachedToWindow(view)) {
                    StickerViewHolder.this.getActivity().openContextMenu(view);
                    consumedEvent = true;
                }
                return consumedEvent;
            }
        });
        // A sticker shows no delivery status row.
        this.stickerView.getMessageStatus().setVisibility(View.GONE);
        this.imageTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(this.stickerView.getStickerImage(), 2);
        return this.stickerView;
    }

    @Override
    public final void bindContent(DecoratedGroupChat chat) {
        GroupMessage message = ((DecoratedGroupChat) chat).groupChat;
        this.stickerId = message.stickerId;
        // imageUri stays empty when the message has no sticker id or the sticker is not YES, and
        // in that case no Glide load starts and the view keeps its current image.
        String imageUri = "";
        if (!message.stickerId.isEmpty()) {
            Sticker sticker = this.stickerStore.getSticker(message.stickerId);
            if (sticker.exists == TriState.YES) {
                imageUri = sticker.imageUrl;
                if (imageUri.isEmpty()) {
                    // When the sticker has no imageUrl, the path of the image chosen by
                    // findStickerImage is used instead.
                    imageUri = findStickerImage().path;
                }
            }
        }
        Context context = this.stickerView.getContext();
        Resources resources = context.getResources();
        // The same dimension is used for width and height in override, so the sticker is fitted
        // centered into a square of that size.
        int height = resources.getDimensionPixelSize(R.dimen.conversation_sticker_message_height);
        if (imageUri != null) {
            try {
                if (!imageUri.isEmpty() && !ImageUtil.isViewDestroyed(this.stickerView)) {
                    // The load is skipped when ImageUtil reports the view as destroyed. Any
                    // exception thrown while building the request is only logged, and the view
                    // keeps its previous image.
                    Glide.with(context).load(imageUri).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).signature(ImageUtil.createCacheKey(context, imageUri)).placeholder(R.drawable.sticker_placeholder_thumbnail).dontAnimate().override(height, height).fitCenter().into(this.imageTarget);
                }
            } catch (Exception e) {
                Logger.info("Sticker Holder", new Object[]{e.getMessage()});
            }
        }
    }

    @Override
    protected final boolean isFirstInRun(DecoratedGroupChat item) {
        // Every sticker item reports itself as the first in its run, whatever the items beside it
        // are.
        return true;
    }

    final StickerImage findStickerImage() {
        String stickerId = this.stickerId == null ? "" : this.stickerId;
        StickerImage stickerImage = new StickerImage();
        stickerImage.exists = TriState.MAYBE;
        StickerImageRequest request = new StickerImageRequest();
        request.setStickerId(stickerId);
        ObservableList images = this.stickerStore.observeStickerImage(request);
        // When images.isLoaded() returns true, the MAYBE placeholder is returned without reading
        // the list.
        if (images.isLoaded()) {
            return stickerImage;
        }
        // keeps the earliest image with the smallest image id
        StickerImage selectedImage = null;
        for (StickerImage si : (List<StickerImage>) images.get()) {
            StickerImage candidate;
            // Each id must parse as a long. A later image replaces the current choice only when
            // its id is strictly smaller, so for ids 7, 3, 3 the first 3 is kept.
            if (selectedImage != null && Long.parseLong(selectedImage.id) <= Long.parseLong(si.id)) {
                candidate = selectedImage;
            } else {
                candidate = si;
            }
            selectedImage = candidate;
        }
        // An empty list is logged and yields the MAYBE placeholder instead of null, so callers can
        // always read exists.
        if (selectedImage == null) {
            Logger.warn("No StickerImage found for stickerId " + stickerId);
            return stickerImage;
        }
        return selectedImage;
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.stickerView);
    }

    @Override
    public final boolean hidesDateTimeStatus() {
        return true;
    }

    @Override
    protected final ChatBubble createBubble() {
        return new PlainChatBubble(getActivity(), this.isOutgoing);
    }

    public StickerViewHolder(Activity activity, boolean isSent, BbmdsModel stickerStore, ImageFetcher imageLoader) {
        super(activity, isSent, imageLoader);
        this.stickerStore = stickerStore;
        this.isOutgoing = isSent;
    }

    @Override
    public final void recycle() {
        super.recycle();
        // The view is reset to the placeholder thumbnail after the base recycle, and a bind that
        // starts no load leaves it showing.
        this.stickerView.getStickerImage().setImageResource(R.drawable.sticker_placeholder_thumbnail);
    }

    @Override
    public final TextView getDateView() {
        return this.stickerView.getMessagedate();
    }
}
