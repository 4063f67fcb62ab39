/*
 * Renders a sticker message as an image with its date. Incoming group chats also show the sender's
 * name, and outgoing messages show status and recall state. createView picks the incoming or
 * outgoing layout, wires a click to the StickerClickListener and, when the context is an Activity,
 * a long press to the context menu; it also creates the Glide target that bind loads into. bind
 * records stickerId, resolves the image URL from the data store and loads it with Glide.
 * showStickerDetails and findStickerImage later read that stickerId to open the detail screen, and
 * recycle clears it along with the views.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.StickerEvents;
import com.norvanor.diagnostics.EventTracker.StickerSource;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.Sticker;
import com.norvanor.chat.StickerImage;
import com.norvanor.chat.StickerImageRequest;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.stickers.detail.StickerDetailsActivityNew;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

import java.util.Collections;
import java.util.List;

public final class StickerHolder implements ItemBinder, BubbleViews {
    /**
     * Created in createView; bind loads into it, so bind needs createView first.
     */
    private com.bumptech.glide.request.target.GlideDrawableImageViewTarget glideTarget;
    final Context context;
    private final boolean incoming;
    final BbmdsModel dataStore;
    private TextView dateText;
    private StickerClickListener listener;
    private TextView recallStatus;
    private TextView senderText;
    private ImageView statusIcon;
    private ImageView stickerImage;
    /**
     * Set by bind and cleared by recycle. getStickerId turns null into "".
     */
    private String stickerId;
    final EventTracker tracker;

    public interface StickerClickListener {
        void onStickerClick(StickerHolder stickerHolder);
    }

    @Override
    public final void bind(Object data, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) data;
        Message msg = decorated.message;
        this.dateText.setText(TimeFormatter.format(this.context, msg.timestamp));
        if (this.incoming) {
            UserProfile sender = this.dataStore.getUser(msg.senderUri);
            // The sender line is only changed for conference chats. One-to-one chats leave it as
            // the layout defines it.
            if (decorated.isConference) {
                this.senderText.setVisibility(View.VISIBLE);
                this.senderText.setText(ConversationText.rawName(sender));
                this.senderText.setTextColor(this.senderText.getResources().getColor(decorated.colors.headerColor));
            }
        } else {
            MessageViewHelper.setMessageIcon(decorated.suppressReceiptDisplay, msg, this.statusIcon);
            // The recalled icon is applied only to outgoing conference messages when protection is
            // allowed. It overrides the status icon set just above.
            if (!msg.incoming && Alaskaki.getDataModel().isProtectionAllowed() && decorated.isConference) {
                MessageViewHelper.setRecalledStatusIcon(msg, this.statusIcon);
            }
        }
        this.stickerId = msg.stickerId;
        String stickerImageUrl = "";
        // The URL falls back from sticker.imageUrl to a sticker image path. It stays "" when the
        // id is empty or the sticker does not exist as YES.
        if (!msg.stickerId.isEmpty()) {
            Sticker sticker = this.dataStore.getSticker(msg.stickerId);
            if (sticker.exists == TriState.YES) {
                stickerImageUrl = sticker.imageUrl;
                if (stickerImageUrl.isEmpty()) {
                    // findStickerImage reads this.stickerId, which is why the id is assigned above
                    // before this call.
                    stickerImageUrl = findStickerImage().path;
                }
            }
        }
        try {
            int conversationStickerMessageHeight = this.stickerImage.getContext().getResources().getDimensionPixelSize(R.dimen.conversation_sticker_message_height);
            // A destroyed view skips loading and also returns before the recall status is updated.
            if (ImageUtil.isViewDestroyed(this.stickerImage)) {
                return;
            }
            // Loads a square image at the sticker height. SOURCE caches the original download, and
            // the signature keys the cache on the context and the URL.
            com.bumptech.glide.Glide.with(this.stickerImage.getContext()).load(stickerImageUrl).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).signature(ImageUtil.createCacheKey(this.stickerImage.getContext(), stickerImageUrl)).placeholder(R.drawable.sticker_placeholder_thumbnail).dontAnimate().override(conversationStickerMessageHeight, conversationStickerMessageHeight).fitCenter().into(this.glideTarget);
        } catch (Exception e) {
            // Any load failure is logged, and bind goes on to update the recall status.
            Logger.warn("Sticker Holder", new Object[]{e.getMessage()});
        }
        if (this.recallStatus != null) {
            if (msg.recallStatus == Message.RecallStatus.Failed) {
                this.recallStatus.setVisibility(View.VISIBLE);
                this.recallStatus.setText(R.string.conversation_retraction_failed);
                this.recallStatus.setTextColor(Alaskaki.getCtx().getResources().getColor(R.color.chat_bubble_error_outgoing));
                // Returning here skips the GONE below, so the failure text stays shown.
                return;
            }
            this.recallStatus.setVisibility(View.GONE);
        }
    }

    public StickerHolder(Context context, boolean incoming, BbmdsModel dataStore, StickerClickListener listener, EventTracker tracker) {
        this.context = context;
        this.incoming = incoming;
        this.dataStore = dataStore;
        this.listener = listener;
        this.tracker = tracker;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        int layoutId;
        if (this.incoming) {
            layoutId = R.layout.chat_bubble_sticker_incoming;
        } else {
            layoutId = R.layout.chat_bubble_sticker_outgoing;
        }
        View rootView = inflater.inflate(layoutId, parent, false);
        if (this.incoming) {
            this.senderText = (TextView) rootView.findViewById(R.id.message_sender);
        } else {
            this.statusIcon = (ImageView) rootView.findViewById(R.id.message_status);
            this.recallStatus = (TextView) rootView.findViewById(R.id.sticker_recall_status);
        }
        this.dateText = (TextView) rootView.findViewById(R.id.message_date);
        this.stickerImage = (ImageView) rootView.findViewById(R.id.message_sticker);
        this.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.info("Sticker Clicked", StickerHolder.class);
                if (StickerHolder.this.listener != null) {
                    StickerHolder.this.listener.onStickerClick(StickerHolder.this);
                }
            }
        });
        if (this.context instanceof Activity) {
            this.stickerImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    if (v == null) {
                        return false;
                    }
                    ((Activity) StickerHolder.this.context).openContextMenu(v);
                    return true;
                }
            });
        }
        // The second argument is Glide's maximum loop count for animated drawables.
        this.glideTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(this.stickerImage, 2);
        return rootView;
    }

    public final void showStickerDetails(final Activity activity) {
        // The condition is true once neither the sticker nor its image is MAYBE. The detail screen
        // opens only when both are YES.
        ConditionalMonitor.startWatching(new Condition() {
            // Returns true once the sticker and its image are no longer pending.
            @Override
            public final boolean test() throws ObservableException {
                boolean available = true;
                String stickerId = StickerHolder.this.getStickerId();
                // With an empty id the condition is true at once and nothing opens.
                if (!TextUtils.isEmpty(stickerId)) {
                    Sticker sticker = StickerHolder.this.dataStore.getSticker(stickerId);
                    StickerImage stickerImage = StickerHolder.this.findStickerImage();
                    available = stickerImage.exists != TriState.MAYBE && sticker.exists != TriState.MAYBE;
                    if (stickerImage.exists == TriState.YES && sticker.exists == TriState.YES) {
                        String imageUrl = stickerImage.path;
                        String packId = sticker.packId;
                        Intent intent = new Intent(StickerHolder.this.context, StickerDetailsActivityNew.class);
                        intent.putExtra("pack_id", packId);
                        intent.putExtra("showStickerDetail", imageUrl);
                        intent.putExtra("externalStickerId", sticker.externalId);
                        intent.putExtra("viewSource", StickerSource.FullSticker);
                        // With an activity the screen starts for a result with request code 10 and
                        // the updateAfterPurchase flag; otherwise the holder's context starts it.
                        if (activity != null) {
                            intent.putExtra("updateAfterPurchase", true);
                            activity.startActivityForResult(intent, 10);
                        } else {
                            StickerHolder.this.context.startActivity(intent);
                        }
                        // The click event is recorded only when the detail screen was launched.
                        StickerHolder.this.tracker.initialize(StickerEvents.stickerClickEvent(sticker.packId, sticker.externalId));
                    }
                }
                return available;
            }
        });
    }

    /**
     * Returns the sticker image with the lowest id, or a pending placeholder while the list is
     * pending or when no image exists.
     */
    final StickerImage findStickerImage() {
        StickerImage placeholder = new StickerImage();
        placeholder.exists = TriState.MAYBE;
        StickerImageRequest request = new StickerImageRequest();
        request.setStickerId(getStickerId());
        ObservableList imageList = this.dataStore.observeStickerImage(request);
        if (imageList.isLoaded()) {
            return placeholder;
        }
        StickerImage result = null;
        for (StickerImage image : (List<StickerImage>) imageList.getItems()) {
            // Worked example: ids "12" and "7" pick "7", because they are compared as numbers
            // rather than strings. A non-numeric id makes parseLong throw NumberFormatException.
            if (result == null || Long.parseLong(result.id) > Long.parseLong(image.id)) {
                result = image;
            }
        }
        if (result != null) {
            return result;
        }
        Logger.info("No StickerImage found for stickerId " + this.stickerId);
        return placeholder;
    }

    final String getStickerId() {
        return this.stickerId != null ? this.stickerId : "";
    }

    @Override
    public final List<View> getViews() {
        // Only the sticker image is exposed, not the date or status views.
        return Collections.singletonList(this.stickerImage);
    }

    @Override
    public final void recycle() {
        this.stickerId = null;
        if (this.senderText != null) {
            this.senderText.setText(null);
        }
        if (this.dateText != null) {
            this.dateText.setText(null);
        }
        if (this.stickerImage != null) {
            // The view is reset to the placeholder rather than cleared, so a reused row shows the
            // placeholder until its new sticker loads.
            this.stickerImage.setImageResource(R.drawable.sticker_placeholder_thumbnail);
        }
        if (this.statusIcon != null) {
            this.statusIcon.setImageDrawable(null);
        }
    }
}
