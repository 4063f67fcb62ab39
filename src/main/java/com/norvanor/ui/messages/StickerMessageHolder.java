/*
 * Binds a group chat sticker message into an incoming or outgoing bubble and loads the sticker
 * image with Glide. createView must run first, because it inflates the layout and caches the child
 * views that bind and recycle use. bind stores the message's sticker id, which getStickerId and
 * findSticker then read. A click passes the holder itself to the listener, and
 * StickerOpenCondition uses its context, sticker id and findSticker.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.Sticker;
import com.norvanor.chat.StickerImage;
import com.norvanor.chat.StickerImageRequest;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;

import java.util.Collections;
import java.util.List;

public final class StickerMessageHolder implements ItemBinder, BubbleViews {
    /**
     * Package-visible so that StickerOpenCondition can start the details screen from this context
     * when it has no Activity.
     */
    final Context context;
    private final OnStickerClickListener listener;
    private ImageView statusView;
    private ImageView stickerView;
    /**
     * Set by each bind and cleared to null by recycle; getStickerId turns null into an empty
     * string.
     */
    private String stickerId;
    private TextView dateView;
    private TextView senderView;
    private com.bumptech.glide.request.target.GlideDrawableImageViewTarget stickerTarget;
    /**
     * Fixed at construction. Incoming rows get the sender label and outgoing rows the status icon,
     * and the other of the two stays null.
     */
    private final boolean incoming;

    public interface OnStickerClickListener {
        void onStickerClick(StickerMessageHolder stickerMessageHolder);
    }

    public StickerMessageHolder(Context context, boolean incoming, OnStickerClickListener listener) {
        this.context = context;
        this.incoming = incoming;
        this.listener = listener;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(this.incoming ? R.layout.chat_bubble_sticker_incoming : R.layout.chat_bubble_sticker_outgoing, parent, false);
        if (this.incoming) {
            this.senderView = (TextView) view.findViewById(R.id.message_sender);
        } else {
            this.statusView = (ImageView) view.findViewById(R.id.message_status);
        }
        this.dateView = (TextView) view.findViewById(R.id.message_date);
        this.stickerView = (ImageView) view.findViewById(R.id.message_sticker);
        this.stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.info("Group Sticker Clicked", StickerMessageHolder.class);
                if (StickerMessageHolder.this.listener != null) {
                    StickerMessageHolder.this.listener.onStickerClick(StickerMessageHolder.this);
                }
            }
        });
        this.stickerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Returns false, leaving the long press unconsumed, when the view is detached or
                // the context is not an Activity, since openContextMenu exists only on Activity.
                if (v == null || !android.support.v4.view.ViewCompat.isAttachedToWindow(v) || StickerMessageHolder.this.context == null || !(StickerMessageHolder.this.context instanceof Activity)) {
                    return false;
                }
                ((Activity) StickerMessageHolder.this.context).openContextMenu(v);
                return true;
            }
        });
        // One target per inflated view is reused across binds, so each new load into it replaces
        // the earlier request for this view.
        this.stickerTarget = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(this.stickerView, 2);
        return view;
    }

    @Override
    public final void bind(Object value, int position) throws ObservableException {
        DecoratedGroupChat chat = (DecoratedGroupChat) value;
        GroupMessage message = chat.groupChat;
        this.dateView.setText(TimeFormatter.format(this.context, message.timestamp));
        if (this.incoming) {
            Contact contact = Alaskaki.getUiModels().getGroupContact(message.senderUri);
            com.google.common.base.Optional<UserProfile> contactForPresence = ConversationText.loadContactForPresence(contact);
            this.senderView.setVisibility(View.VISIBLE);
            this.senderView.setText(ConversationText.getContactName(contactForPresence, contact));
            this.senderView.setTextColor(this.senderView.getResources().getColor(chat.colors.headerColor));
        } else {
            MessageViewHelper.setRecalledStatusIcon(message, this.statusView);
        }
        // Stored before the URL lookup because findSticker reads the id through getStickerId.
        this.stickerId = message.stickerId;
        // The URL stays empty when the sticker id is empty or the sticker's exists is not YES.
        // Otherwise the sticker's imageUrl is used, and only an empty imageUrl falls back to
        // findSticker's smallest image path.
        String url = "";
        if (!message.stickerId.isEmpty()) {
            Sticker sticker = Alaskaki.getDataModel().getSticker(message.stickerId);
            if (sticker.exists == TriState.YES) {
                if (sticker.imageUrl.isEmpty()) {
                    url = findSticker().path;
                } else {
                    url = sticker.imageUrl;
                }
            }
        }
        try {
            // The same height is used for both override dimensions, so the image is sized into a
            // square box that fitCenter fits it inside.
            int dimensionPixelSize = this.stickerView.getContext().getResources().getDimensionPixelSize(R.dimen.conversation_sticker_message_height);
            if (!ImageUtil.isViewDestroyed(this.stickerView)) {
                Glide.with(this.stickerView.getContext()).load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).signature(ImageUtil.createCacheKey(this.stickerView.getContext(), url)).placeholder(R.drawable.sticker_placeholder_thumbnail).dontAnimate().override(dimensionPixelSize, dimensionPixelSize).fitCenter().into(this.stickerTarget);
            }
        } catch (Exception e) {
            // A failure while building or starting the load is only logged, so bind still returns
            // normally.
            Logger.error("Sticker Holder", new Object[]{e.getMessage()});
        }
    }

    /**
     * Returns the stored image with the smallest size for the current sticker id. While the lookup
     * is pending, or when it finds no images, it returns a new image marked MAYBE, so callers can
     * tell an unfinished answer from a real one.
     */
    final StickerImage findSticker() {
        StickerImage emptyImage = new StickerImage();
        emptyImage.exists = TriState.MAYBE;
        StickerImageRequest stickerImageRequest = new StickerImageRequest();
        stickerImageRequest.setStickerId(getStickerId());
        ObservableList result = Alaskaki.getDataModel().observeStickerImage(stickerImageRequest);
        if (result.isPending()) {
            return emptyImage;
        }
        StickerImage smallest = null;
        // Example: sizes 5, 3, 3 pick 5, then switch to the first 3 and keep it against the second
        // because 3 <= 3. Long.parseLong throws on non-numeric sizes.
        for (StickerImage image : (List<StickerImage>) result.get()) {
            // Keeps the first image with the smallest size value
            if (smallest != null && Long.parseLong(smallest.size) <= Long.parseLong(image.size)) {
                image = smallest;
            }
            smallest = image;
        }
        if (smallest != null) {
            return smallest;
        }
        Logger.info("No StickerImage found for stickerId " + this.stickerId);
        return emptyImage;
    }

    final String getStickerId() {
        return this.stickerId != null ? this.stickerId : "";
    }

    @Override
    public final void recycle() {
        this.stickerId = null;
        if (this.senderView != null) {
            this.senderView.setText(null);
        }
        if (this.dateView != null) {
            this.dateView.setText(null);
        }
        if (this.statusView != null) {
            this.statusView.setImageDrawable(null);
        }
        // Resets the sticker to the placeholder rather than clearing it, so a reused row does not
        // show the previous sticker.
        this.stickerView.setImageResource(R.drawable.sticker_placeholder_thumbnail);
    }

    @Override
    public final List<View> getViews() {
        // Null until createView has inflated the sticker view.
        return this.stickerView == null ? null : Collections.singletonList(this.stickerView);
    }
}
