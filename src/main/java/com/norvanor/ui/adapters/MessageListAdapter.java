/*
 * Turns a conversation's message list into chat rows by giving each position a view type, a holder
 * for that type, and a DecoratedMessage that wraps the message. getItemViewType returns a ViewType
 * ordinal, and createItemHolder maps that ordinal back through ViewType.values() to pick between
 * the new-bubble holders and the legacy ones. The choice follows newBubblesEnabled, which is read
 * once in the constructor. Decoration runs through getItem and isValidPosition: they look at the
 * nearest live neighbours to decide bubble grouping, then add bubble style, protection and
 * date-separator flags. Along the way they update latestShredId and the inherited hasPendingStats,
 * so that state depends on which rows have been decorated so far. onDestroyed releases the bitmap
 * cache, which only the video-share holder receives.
 */
package com.norvanor.ui.adapters;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.messages.viewholders.AppointmentViewHolder;
import com.norvanor.messages.viewholders.AssetImageHolder;
import com.norvanor.messages.viewholders.AssetLargeMessageHolder;
import com.norvanor.messages.viewholders.ChannelInviteViewHolder;
import com.norvanor.messages.viewholders.ContactShareViewHolder;
import com.norvanor.messages.viewholders.ContextMessageViewHolder;
import com.norvanor.messages.viewholders.FileTransferViewHolder;
import com.norvanor.messages.viewholders.BrirotoRequestViewHolder;
import com.norvanor.messages.viewholders.BrirotoViewHolder;
import com.norvanor.messages.viewholders.LargeMessageViewHolder;
import com.norvanor.messages.viewholders.LinkedPreviewViewHolder;
import com.norvanor.messages.viewholders.LogHolder;
import com.norvanor.messages.viewholders.NewChannelPostMessageHolder;
import com.norvanor.messages.viewholders.NewChannelServicePictureHolder;
import com.norvanor.messages.viewholders.NewLocationHolder;
import com.norvanor.messages.viewholders.NewPictureHolder;
import com.norvanor.messages.viewholders.NewSystemMessageHolder;
import com.norvanor.messages.viewholders.PingViewHolder;
import com.norvanor.messages.viewholders.QuoteViewHolder;
import com.norvanor.messages.viewholders.RequestHdViewHolder;
import com.norvanor.messages.viewholders.StickerViewHolder;
import com.norvanor.messages.viewholders.TextMessageViewHolder;
import com.norvanor.messages.viewholders.TimedPictureViewHolder;
import com.norvanor.messages.viewholders.TimedTextViewHolder;
import com.norvanor.messages.viewholders.TpaViewHolder;
import com.norvanor.messages.viewholders.VideoShareViewHolder;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.d.text.ConversationText;
import com.norvanor.async.Value;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.messages.CallEventHolder;
import com.norvanor.ui.messages.ChannelInviteHolder;
import com.norvanor.ui.messages.ChannelPostBubble;
import com.norvanor.ui.messages.ChannelPostImageBubble;
import com.norvanor.ui.messages.ChatCallbacks;
import com.norvanor.ui.messages.ContactInviteBubble;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.EphemeralBubbleHolder;
import com.norvanor.ui.messages.EphemeralPictureBubble;
import com.norvanor.ui.messages.InviteRequestHolder;
import com.norvanor.ui.messages.KeyExchangeHolder;
import com.norvanor.ui.messages.MessageCallbacks;
import com.norvanor.ui.messages.MessageListFragment;
import com.norvanor.ui.messages.LocationHolder;
import com.norvanor.ui.messages.VideoChatBubbleHolder;
import com.norvanor.ui.messages.SpacerViewHolder;
import com.norvanor.ui.messages.OtherBubbleHolder;
import com.norvanor.ui.messages.PictureTransferHolder;
import com.norvanor.ui.messages.ReinviteRequestHolder;
import com.norvanor.ui.messages.ChannelPostHolder;
import com.norvanor.ui.messages.StickerHolder;
import com.norvanor.ui.messages.DataShredHolder;
import com.norvanor.ui.messages.VoiceNoteHolder;
import com.norvanor.ui.messages.TextBubbleHolder;
import com.norvanor.ui.messages.TextContextHolder;
import com.norvanor.ui.messages.TpaContentHolder;
import com.norvanor.ui.messages.VideoThumbnailHolder;
import com.norvanor.ui.messages.VideoFileHolder;
import com.norvanor.ui.views.BbmBubbleListView;
import com.norvanor.util.TriState;
import com.norvanor.util.cache.BitmapCaches;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The superclass has the same simple name, so it is written fully qualified in the extends clause.
 * This adapter also implements DataSourceProvider and passes itself as that provider to the asset
 * large-text holders and both voice-note holder families.
 */
public class MessageListAdapter extends com.norvanor.messages.chat.MessageListAdapter implements DataSourceProvider {
    /**
     * An LRU cache keyed by String, sized in the constructor from the device memory class and
     * handed only to VideoShareViewHolder. It is null after onDestroyed, so a VideoShareViewHolder
     * created after that point would receive null.
     */
    private android.support.v4.util.LruCache<String, Bitmap> bitmapCache;
    /**
     * Starts as a no-op so holders never get null from the constructor path. Holders capture the
     * reference when they are created, so assigning a new value only affects holders built
     * afterwards.
     */
    public MessageCallbacks messageCallbacks;
    /**
     * Assigned only through the constructor and setChatCallbacks, so it is never null. The asset
     * large-text holders receive whatever value it holds at creation time.
     */
    private ChatCallbacks chatCallbacks;
    /**
     * Ids of selected messages, filled by outside callers because the field is public. It is a
     * List, so duplicates are possible and isSelected does a linear scan.
     */
    public List<Long> selectedIds;
    /**
     * Fixed for the adapter's lifetime, so the view type computed in getItemViewType and the
     * holder family picked in createItemHolder always agree. It also switches canGroup between its
     * two rule sets.
     */
    private final boolean newBubblesEnabled;
    /**
     * Final and set to false in the constructor, so isValidPosition skips the day comparison and
     * every DecoratedMessage it builds gets dateSeparator false.
     */
    private final boolean showDateSeparator;
    private ChatBubbleStyleProvider bubbleStyleProvider;
    /**
     * The list view's scale value object, taken once and passed unchanged into each
     * DecoratedMessage.
     */
    private Value<Float> scaleFactor;
    /**
     * The highest id of a non-deleted Shred message decorated so far. It starts at 0 and only
     * grows, for example from 0 to 10 when a shred with id 10 is bound, and later to 15 but never
     * back down.
     */
    private long latestShredId;
    // Message types that are never merged into a bubble group with the new bubble layout
    private final List<Message.MessageType> nonBubbleTypes = Arrays.asList(new Message.MessageType[]{
            Message.MessageType.Sticker, Message.MessageType.ContactInvite,
            Message.MessageType.ContactReInvite, Message.MessageType.ConfIncomingInviteReq,
            Message.MessageType.ConfOutgoingInviteReq, Message.MessageType.ConfOutgoingInviteReqDenied,
            Message.MessageType.ConfWeJoined, Message.MessageType.ConfUserJoined, Message.MessageType.ConfUserLeft,
            Message.MessageType.ChannelParticipantLeft, Message.MessageType.CallEvent});

    /**
     * super runs first because the inherited fields used later come from the base adapter. Only
     * then are the no-op callbacks, the style provider, the scale factor, the feature flag and the
     * cache set up.
     */
    public MessageListAdapter(Activity activity, BbmBubbleListView bbmBubbleListView, BbmdsModel bbmdsModel, String conversationId, EventTracker eventTracker, SafeValidator safeValidator) {
        super(activity, bbmBubbleListView, bbmdsModel, conversationId, eventTracker, safeValidator);
        this.messageCallbacks = new MessageCallbacks.NoOpMessageCallbacks();
        this.chatCallbacks = new ChatCallbacks.NoOpChatCallbacks();
        this.selectedIds = new ArrayList<>();
        this.bubbleStyleProvider = Alaskaki.getAppModel().getBubbleStyleProvider();
        this.scaleFactor = bbmBubbleListView.getScaleFactor();
        // The new bubble layout is enabled only when the validator accepts this key. The result is
        // fixed here and never re-read.
        this.newBubblesEnabled = safeValidator.isValid("chat_new_bubble_enabled");
        this.showDateSeparator = false;
        // "activity" is the value of Context.ACTIVITY_SERVICE, and getMemoryClass reports the
        // app's heap limit in megabytes.
        int memoryClass = ((ActivityManager) activity.getSystemService("activity")).getMemoryClass();
        // Gives the cache one eighth of the memory class converted to bytes. For a memory class of
        // 128 this is 128*1024*1024/8 = 16,777,216. The int arithmetic stays in range only while
        // the memory class is below 2048.
        this.bitmapCache = BitmapCaches.create(((memoryClass * 1024) * 1024) / 8);
    }

    /**
     * The list's item is the decorated form, not the raw Message. Each call rebuilds it and may
     * set hasPendingStats.
     */
    @Override
    public final DecoratedMessage getItem(int position) {
        // Returns whatever isValidPosition builds, so each getItem call runs its shred and
        // pending-stats side effects again.
        return isValidPosition(position);
    }

    public final void setChatCallbacks(ChatCallbacks chatCallbacks) {
        // A null argument is replaced with a no-op instance, which keeps chatCallbacks non-null
        // for holders created after this call.
        this.chatCallbacks = chatCallbacks == null ? new ChatCallbacks.NoOpChatCallbacks() : chatCallbacks;
    }

    public final boolean isSelected(long id) {
        // Boxes the id so List.contains compares by Long.equals. The cost grows with the number of
        // selected ids.
        return this.selectedIds.contains(Long.valueOf(id));
    }

    /**
     * Builds the decorated row for position. This also updates latestShredId and hasPendingStats
     * as a side effect, so results depend on which rows were bound earlier. position must be a valid
     * index into messageList.
     */
    public final DecoratedMessage isValidPosition(int position) {
        boolean groupedWithPrevious;
        // Throws if position is outside messageList, because nothing here checks bounds.
        Message message = this.messageList.get(position);
        // A message whose sharing is not YES gets an empty DecoratedMessage. It never groups, and
        // the shred and pending-stats updates below are skipped for it.
        if (message.sharing != TriState.YES) {
            return new DecoratedMessage();
        }
        // A non-deleted Shred with an id above every shred seen so far raises the high-water mark
        // and flags pending stats. For example, with latestShredId 4, a shred with id 10 sets it
        // to 10.
        if (message.type == Message.MessageType.Shred && !message.deleted && this.latestShredId < message.id) {
            this.latestShredId = message.id;
            this.hasPendingStats.setValue(Boolean.valueOf(true));
        }
        // This runs after the shred update, so the shred that just set the mark does not match
        // itself (10 < 10 is false). An incoming, non-deleted message with id 7 would match and
        // set the flag. Nothing in this class sets hasPendingStats back to false.
        if (message.id < this.latestShredId && message.incoming && !message.deleted) {
            this.hasPendingStats.setValue(Boolean.valueOf(true));
        }
        // Nearest earlier message that is neither deleted nor recalled
        Message previous = null;
        // Scans back over deleted or recalled rows, so in the worst case it walks to index 0.
        // Position 0 leaves previous null.
        for (int index = position - 1; index >= 0; index--) {
            Message candidate = this.messageList.get(index);
            if (!candidate.deleted && candidate.recallStatus != Message.RecallStatus.Recalled) {
                previous = candidate;
                break;
            }
        }
        // A missing or unshared neighbour ends the group at the top edge. canGroup is called only
        // when both messages are shared.
        if (previous == null || previous.sharing != TriState.YES) {
            groupedWithPrevious = false;
        } else {
            groupedWithPrevious = canGroup(message, previous);
        }
        boolean groupedWithNext = false;
        // The last position has no later rows, so groupedWithNext stays false without scanning.
        // size is read as a field of messageList here, not called as a method.
        if (position < this.messageList.size - 1) {
            // Nearest later message that is neither deleted nor recalled
            Message next = null;
            // Mirrors the backward scan and skips the same deleted or recalled rows. If every
            // later row is skipped, next stays null and the row does not group downward.
            for (int index = position + 1; index < this.messageList.size; index++) {
                Message candidate = this.messageList.get(index);
                if (!candidate.deleted && candidate.recallStatus != Message.RecallStatus.Recalled) {
                    next = candidate;
                    break;
                }
            }
            // canGroup takes the current message first in both directions, and its rules compare
            // type, sender, direction and time between the pair without regard to order.
            if (next != null && next.sharing == TriState.YES) {
                groupedWithNext = canGroup(message, next);
            }
        }
        // Outgoing messages always use OUTGOING. Incoming messages use a per-sender style from the
        // provider only when isShredEnabled is set, and plain INCOMING otherwise.
        ChatBubbleStyleProvider.BubbleStyle bubbleStyle = !message.incoming ? ChatBubbleStyleProvider.BubbleStyle.OUTGOING : this.isShredEnabled ? this.bubbleStyleProvider.styleFor(message.senderUri) : ChatBubbleStyleProvider.BubbleStyle.INCOMING;
        // True only when shred is enabled and the message store reports that protection is not
        // allowed. With shred disabled it is always false, whatever the store says.
        boolean protectionDisallowed = this.isShredEnabled && !this.messageStore.isProtectionAllowed();
        boolean dateSeparator = false;
        if (this.showDateSeparator) {
            // previous may be null here, for example at position 0 or when every earlier row is
            // deleted. This branch does not run while showDateSeparator is false.
            dateSeparator = com.norvanor.messages.MessageDateFormatter.isDifferentDay(message, previous);
        }
        // Wraps the message together with both grouping flags, the shred flag, the protection
        // flag, the style, the shared scale value and the separator flag. The holder chosen by
        // createItemHolder renders this DecoratedMessage.
        return new DecoratedMessage(message, groupedWithPrevious, groupedWithNext, this.isShredEnabled, protectionDisallowed, bubbleStyle, this.scaleFactor, dateSeparator);
    }

    /**
     * Calls equalsIgnoreCase on first.senderUri, so it requires that field to be non-null. The
     * caller has already ensured both messages are shared and that the neighbour is neither
     * deleted nor recalled.
     */
    private boolean canGroup(Message first, Message second) {
        Message.MessageType firstType = first.type;
        Message.MessageType secondType = second.type;
        if (this.newBubblesEnabled) {
            // Under the new layout, two messages group when neither type is in nonBubbleTypes and
            // they have the same sender, ignoring case, and the same direction. The types may
            // differ, so a text and a picture from one sender share a bubble group.
            if (!(this.nonBubbleTypes.contains(first.type) || this.nonBubbleTypes.contains(second.type) || !first.senderUri.equalsIgnoreCase(second.senderUri) || first.incoming != second.incoming)) {
                return true;
            }
        } else if (!(firstType != secondType || first.deleted || second.deleted || isRecalledMessage(second) || isRecalledMessage(first) || firstType != Message.MessageType.Text || ConversationText.hasEphemeralContent(first) || ConversationText.hasEphemeralContent(second) || !first.senderUri.equalsIgnoreCase(second.senderUri) || first.incoming != second.incoming || Math.abs(first.timestamp - second.timestamp) >= 300)) {
            return true;
        }
        return false;
    }

    @Override
    public final ItemBinder<DecoratedMessage> createItemHolder(ViewGroup viewGroup, int viewTypeOrdinal) {
        // The ordinal must come from getItemViewType. An ordinal outside the enum throws
        // ArrayIndexOutOfBoundsException here, before the switch runs.
        ViewType viewType = ViewType.values()[viewTypeOrdinal];
        // Most cases choose a new-bubble holder or a legacy holder from the flag. Ping, asset
        // large text, invite, reinvite, key exchange, contact invite, link, shared service
        // content, spacer, asset image and quote rows build the same holder either way.
        switch (viewType) {
            case ITEM_VIEW_TYPE_TEXT_INCOMING:
                return this.newBubblesEnabled ? new TextMessageViewHolder(this.activity, true) : new TextBubbleHolder(this.context, true);
            case ITEM_VIEW_TYPE_TEXT_OUTGOING:
                return this.newBubblesEnabled ? new TextMessageViewHolder(this.activity, false) : new TextBubbleHolder(this.context, false);
            case ITEM_VIEW_TYPE_PING_INCOMING:
                // Ping holders ignore the flag but still take the message store and a direction,
                // where true means incoming as in the other cases.
                return new PingViewHolder(this.activity, this.messageStore, true);
            case ITEM_VIEW_TYPE_PING_OUTGOING:
                return new PingViewHolder(this.activity, this.messageStore, false);
            case ITEM_VIEW_TYPE_LARGE_TEXT_INCOMING:
                return this.newBubblesEnabled ? new LargeMessageViewHolder(this.activity, true, this.messageStore) : new MessageListFragment(this.context, true);
            case ITEM_VIEW_TYPE_LARGE_TEXT_OUTGOING:
                return this.newBubblesEnabled ? new LargeMessageViewHolder(this.activity, false, this.messageStore) : new MessageListFragment(this.context, false);
            case ITEM_VIEW_TYPE_ASSET_LARGE_TEXT_OUTGOING:
                // Passes this adapter as the DataSourceProvider, along with the chatCallbacks
                // value current at creation time.
                return new AssetLargeMessageHolder(this.activity, false, this.messageStore, this.chatCallbacks, this);
            case ITEM_VIEW_TYPE_ASSET_LARGE_TEXT_INCOMING:
                return new AssetLargeMessageHolder(this.activity, true, this.messageStore, this.chatCallbacks, this);
            case ITEM_VIEW_TYPE_TEXT_EPHEMERAL_INCOMING:
                // Both timed-text holder families share the inherited bubbleState object rather
                // than getting one each.
                return this.newBubblesEnabled ? new TimedTextViewHolder(this.activity, true, this.bubbleState) : new EphemeralBubbleHolder(this.context, true, this.bubbleState);
            case ITEM_VIEW_TYPE_TEXT_EPHEMERAL_OUTGOING:
                return this.newBubblesEnabled ? new TimedTextViewHolder(this.activity, false, this.bubbleState) : new EphemeralBubbleHolder(this.context, false, this.bubbleState);
            case ITEM_VIEW_TYPE_PICTURE_EPHEMERAL_INCOMING:
                return this.newBubblesEnabled ? new TimedPictureViewHolder(this.activity, true, this.bubbleState) : new EphemeralPictureBubble(this.context, true, this.bubbleState);
            case ITEM_VIEW_TYPE_PICTURE_EPHEMERAL_OUTGOING:
                return this.newBubblesEnabled ? new TimedPictureViewHolder(this.activity, false, this.bubbleState) : new EphemeralPictureBubble(this.context, false, this.bubbleState);
            case ITEM_VIEW_TYPE_INVITE_REQUEST:
                return new InviteRequestHolder(this.context, this.messageStore, this.bubbleStyleProvider);
            case ITEM_VIEW_TYPE_REINVITE_REQUEST:
                return new ReinviteRequestHolder(this.context, this.messageStore);
            case ITEM_VIEW_TYPE_CHANNEL_INVITATION_INCOMING:
                return this.newBubblesEnabled ? new ChannelInviteViewHolder(this.activity, true, this.selectionListener, this.reactionListener) : new ChannelInviteHolder(this.context, true, this.selectionListener, this.reactionListener);
            case ITEM_VIEW_TYPE_CHANNEL_INVITATION_OUTGOING:
                return this.newBubblesEnabled ? new ChannelInviteViewHolder(this.activity, false, this.selectionListener, this.reactionListener) : new ChannelInviteHolder(this.context, false, this.selectionListener, this.reactionListener);
            case ITEM_VIEW_TYPE_KEY_EXCHANGE:
                return new KeyExchangeHolder(this.context, this.messageStore, this.reactionListener);
            case ITEM_VIEW_TYPE_PICTURE_INCOMING:
                return this.newBubblesEnabled ? new NewPictureHolder(this.activity, this.messageStore, true, this.messageCallbacks) : new PictureTransferHolder(this.context, true, this.messageStore, this.reactionListener, this.messageCallbacks);
            case ITEM_VIEW_TYPE_PICTURE_OUTGOING:
                return this.newBubblesEnabled ? new NewPictureHolder(this.activity, this.messageStore, false, this.messageCallbacks) : new PictureTransferHolder(this.context, false, this.messageStore, this.reactionListener, this.messageCallbacks);
            // Five system-state view types fall through to one holder, so they differ only in the
            // message each row binds, not in layout class.
            case ITEM_VIEW_TYPE_DATA_SHRED:
            case ITEM_VIEW_TYPE_PROTECTED_MESSAGE_REJECTED:
            case ITEM_VIEW_TYPE_EXPIRED:
            case ITEM_VIEW_TYPE_SCREENCAP_DETECTED:
            case ITEM_VIEW_TYPE_BLOCKED_BY_IT_POLICY:
                return this.newBubblesEnabled ? new NewSystemMessageHolder(this.context) : new DataShredHolder(this.context);
            case ITEM_VIEW_TYPE_OC_CONTACT_INVITE_REQUEST:
                return new ContactInviteBubble(this.context, this.messageStore);
            case ITEM_VIEW_TYPE_REQUEST_HD_INCOMING:
                // In legacy mode, request HD, file transfer, shared contact, shared appointment
                // and file-transfer video rows all use this one FileTransferBubbleHolder type.
                return this.newBubblesEnabled ? new RequestHdViewHolder(this.activity, true, this.messageStore, this.quoteListener, this.menuListener) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, true, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_REQUEST_HD_OUTGOING:
                return this.newBubblesEnabled ? new RequestHdViewHolder(this.activity, false, this.messageStore, this.quoteListener, this.menuListener) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, false, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_FILE_TRANSFER_INCOMING:
                return this.newBubblesEnabled ? new FileTransferViewHolder(this.activity, true, this.messageStore, this.menuListener) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, true, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_FILE_TRANSFER_OUTGOING:
                return this.newBubblesEnabled ? new FileTransferViewHolder(this.activity, false, this.messageStore, this.menuListener) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, false, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_VOICE_NOTE_INCOMING:
                // Two classes share the name VoiceNoteHolder. The new-bubble one is written fully
                // qualified and takes a boolean, while the imported legacy one takes a Boolean.
                return this.newBubblesEnabled ? new com.norvanor.messages.viewholders.VoiceNoteHolder(this.activity, this, true) : new VoiceNoteHolder(this.context, this, Boolean.valueOf(true));
            case ITEM_VIEW_TYPE_VOICE_NOTE_OUTGOING:
                return this.newBubblesEnabled ? new com.norvanor.messages.viewholders.VoiceNoteHolder(this.activity, this, false) : new VoiceNoteHolder(this.context, this, Boolean.valueOf(false));
            case ITEM_VIEW_TYPE_SHAREDURL_INCOMING:
                return this.newBubblesEnabled ? new LinkedPreviewViewHolder(this.activity, true, this.messageStore) : new com.norvanor.ui.messages.ContactHolder(this.context, true);
            case ITEM_VIEW_TYPE_SHAREDURL_OUTGOING:
                return this.newBubblesEnabled ? new LinkedPreviewViewHolder(this.activity, false, this.messageStore) : new com.norvanor.ui.messages.ContactHolder(this.context, false);
            case ITEM_VIEW_TYPE_REQUEST_BRIROTO_INCOMING:
                return this.newBubblesEnabled ? new BrirotoRequestViewHolder(this.activity, true, this.messageStore) : new com.norvanor.ui.messages.BrirotoRequestItem(this.context, true, this.messageStore);
            case ITEM_VIEW_TYPE_REQUEST_BRIROTO_OUTGOING:
                return this.newBubblesEnabled ? new BrirotoRequestViewHolder(this.activity, false, this.messageStore) : new com.norvanor.ui.messages.BrirotoRequestItem(this.context, false, this.messageStore);
            case ITEM_VIEW_TYPE_BRIROTO_INCOMING:
                return this.newBubblesEnabled ? new BrirotoViewHolder(this.activity, true, this.messageStore) : new com.norvanor.ui.messages.RealtimeLocationItem(this.context, true, this.messageStore);
            case ITEM_VIEW_TYPE_BRIROTO_OUTGOING:
                return this.newBubblesEnabled ? new BrirotoViewHolder(this.activity, false, this.messageStore) : new com.norvanor.ui.messages.RealtimeLocationItem(this.context, false, this.messageStore);
            // getConversation must return non-null, because its participants list is read
            // directly. Only the first participant's URI is given to the context holder.
            case ITEM_VIEW_TYPE_TEXT_WITH_CONTEXT_INCOMING: {
                ChatConversation conversation = this.messageStore.getConversation(this.conversationId);
                if (conversation.participants.size() > 0) {
                    String participantUri = conversation.participants.get(0);
                    return this.newBubblesEnabled ? new ContextMessageViewHolder(this.activity, this.messageStore, true, participantUri, this.conversationId) : new TextContextHolder(this.context, true, participantUri);
                }
                // With no participants, the row falls back to a plain incoming text holder, so the
                // context part is not shown.
                return this.newBubblesEnabled ? new TextMessageViewHolder(this.activity, true) : new TextBubbleHolder(this.context, true);
            }
            case ITEM_VIEW_TYPE_TEXT_WITH_CONTEXT_OUTGOING: {
                ChatConversation conversation = this.messageStore.getConversation(this.conversationId);
                // Same lookup as the incoming case, with the same non-null requirement and the
                // same first-participant rule.
                if (conversation.participants.size() > 0) {
                    String participantUri = conversation.participants.get(0);
                    return this.newBubblesEnabled ? new ContextMessageViewHolder(this.activity, this.messageStore, false, participantUri, this.conversationId) : new TextContextHolder(this.context, false, participantUri);
                }
                // Falls back to a plain outgoing text holder when the conversation has no
                // participants.
                return this.newBubblesEnabled ? new TextMessageViewHolder(this.activity, false) : new TextBubbleHolder(this.context, false);
            }
            case ITEM_VIEW_TYPE_LINK_INCOMING:
                // Link rows use the legacy text holder even when new bubbles are enabled.
                return new TextBubbleHolder(this.context, true);
            case ITEM_VIEW_TYPE_LINK_OUTGOING:
                return new TextBubbleHolder(this.context, false);
            case ITEM_VIEW_TYPE_LOCATION_INCOMING:
                return this.newBubblesEnabled ? new NewLocationHolder(this.activity, this.messageStore, this.quoteListener, true) : new LocationHolder(this.context, true, this.quoteListener);
            case ITEM_VIEW_TYPE_LOCATION_OUTGOING:
                return this.newBubblesEnabled ? new NewLocationHolder(this.activity, this.messageStore, this.quoteListener, false) : new LocationHolder(this.context, false, this.quoteListener);
            case ITEM_VIEW_TYPE_CHANNEL_SERVICE_PICTURE_INCOMING:
                // The same new-or-legacy choice as the ternary cases, written as an if with an
                // early return.
                if (this.newBubblesEnabled) {
                    return new NewChannelServicePictureHolder(this.activity, this.messageStore, this.quoteListener, true);
                }
                return new ChannelPostImageBubble(this.context, true, this.quoteListener);
            case ITEM_VIEW_TYPE_CHANNEL_SERVICE_PICTURE_OUTGOING:
                if (this.newBubblesEnabled) {
                    return new NewChannelServicePictureHolder(this.activity, this.messageStore, this.quoteListener, false);
                }
                return new ChannelPostImageBubble(this.context, false, this.quoteListener);
            case ITEM_VIEW_TYPE_STICKER_INCOMING:
                return this.newBubblesEnabled ? new StickerViewHolder(this.activity, true, this.messageStore, this.tracker) : new StickerHolder(this.context, true, this.messageStore, this.contextMenuListener, this.tracker);
            case ITEM_VIEW_TYPE_STICKER_OUTGOING:
                return this.newBubblesEnabled ? new StickerViewHolder(this.activity, false, this.messageStore, this.tracker) : new StickerHolder(this.context, false, this.messageStore, this.contextMenuListener, this.tracker);
            case ITEM_VIEW_TYPE_CALL_EVENT:
                return this.newBubblesEnabled ? new LogHolder(this.context, this.messageStore) : new CallEventHolder(this.context, this.messageStore);
            case ITEM_VIEW_TYPE_CHANNEL_POST_INCOMING:
                return this.newBubblesEnabled ? new NewChannelPostMessageHolder(this.activity, this.messageStore, true) : new ChannelPostBubble(this.context, true);
            case ITEM_VIEW_TYPE_CHANNEL_POST_OUTGOING:
                return this.newBubblesEnabled ? new NewChannelPostMessageHolder(this.activity, this.messageStore, false) : new ChannelPostBubble(this.context, false);
            case ITEM_VIEW_TYPE_SHARED_SERVICE_CONTENT_INCOMING:
                return new ChannelPostHolder(this.context, true, this.unreadListener);
            case ITEM_VIEW_TYPE_SHARED_SERVICE_CONTENT_OUTGOING:
                return new ChannelPostHolder(this.context, false, this.unreadListener);
            case ITEM_VIEW_TYPE_TPA_CONTENT_INCOMING:
                // Logs once per holder created, not once per bind, so the count follows holder
                // creation rather than how often the message is shown.
                Logger.info("TPA: tpaContent type received", MessageListAdapter.class);
                return this.newBubblesEnabled ? new TpaViewHolder(this.activity, this.messageStore, true) : new TpaContentHolder(this.context, true);
            case ITEM_VIEW_TYPE_TPA_CONTENT_OUTGOING:
                Logger.info("TPA: tpaContent type received", MessageListAdapter.class);
                return this.newBubblesEnabled ? new TpaViewHolder(this.activity, this.messageStore, false) : new TpaContentHolder(this.context, false);
            case ITEM_VIEW_TYPE_VIDEO_INCOMING:
                // The legacy video holders do not take a direction: incoming uses a thumbnail
                // holder and outgoing uses a file holder, and both take bubbleTheme.
                return this.newBubblesEnabled ? new VideoChatBubbleHolder(this.activity, true, this.bubbleTheme) : new VideoThumbnailHolder(this.context, this.bubbleTheme);
            case ITEM_VIEW_TYPE_VIDEO_OUTGOING:
                return this.newBubblesEnabled ? new VideoChatBubbleHolder(this.activity, false, this.bubbleTheme) : new VideoFileHolder(this.context, this.bubbleTheme);
            case ITEM_VIEW_TYPE_SHARE_CONTACT_INCOMING:
                return this.newBubblesEnabled ? new ContactShareViewHolder(this.activity, this.messageStore, true, this.quoteListener, this.menuListener) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, true, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_SHARE_CONTACT_OUTGOING:
                return this.newBubblesEnabled ? new ContactShareViewHolder(this.activity, this.messageStore, false, this.quoteListener, this.menuListener) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, false, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_SHARE_APPOINTMENT_INCOMING:
                return this.newBubblesEnabled ? new AppointmentViewHolder(this.activity, this.messageStore, true) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, true, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_SHARE_APPOINTMENT_OUTGOING:
                return this.newBubblesEnabled ? new AppointmentViewHolder(this.activity, this.messageStore, false) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, false, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE:
                // The spacer flag is false for data that is not available and true for deleted
                // data. These are the only holders created without context or store.
                return new SpacerViewHolder<>(false);
            case ITEM_VIEW_TYPE_DATA_DELETED:
                return new SpacerViewHolder<>(true);
            case ITEM_VIEW_TYPE_ASSET_IMAGE_INCOMING:
                return new AssetImageHolder(this.activity, this.messageStore, true, this.messageCallbacks);
            case ITEM_VIEW_TYPE_ASSET_IMAGE_OUTGOING:
                return new AssetImageHolder(this.activity, this.messageStore, false, this.messageCallbacks);
            case ITEM_VIEW_TYPE_FT_VIDEO_INCOMING:
                // This is the only place the bitmap cache leaves the adapter, in both the incoming
                // and outgoing video-share cases.
                return this.newBubblesEnabled ? new VideoShareViewHolder(this.activity, true, this.messageStore, this.menuListener, this.bitmapCache) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, true, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_FT_VIDEO_OUTGOING:
                return this.newBubblesEnabled ? new VideoShareViewHolder(this.activity, false, this.messageStore, this.menuListener, this.bitmapCache) : new com.norvanor.ui.messages.FileTransferBubbleHolder(this.context, false, this.messageStore, this.quoteListener, this.menuListener, this.reactionListener);
            case ITEM_VIEW_TYPE_QUOTE_INCOMING:
                return new QuoteViewHolder(this.activity, this.messageStore, true);
            case ITEM_VIEW_TYPE_QUOTE_OUTGOING:
                return new QuoteViewHolder(this.activity, this.messageStore, false);
            // Every ViewType constant has its own case, so with the current enum only
            // ITEM_VIEW_TYPE_OTHER reaches this branch. It still logs a warning for it.
            case ITEM_VIEW_TYPE_OTHER:
            default:
                Logger.warn("Unrecognized message type: " + viewType, new Object[0]);
                // Unknown rows get a log-style holder under the new layout and a generic bubble
                // under the legacy one.
                return this.newBubblesEnabled ? new LogHolder(this.context, this.messageStore) : new OtherBubbleHolder(this.context, this.messageStore, this.bubbleStyleProvider);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Computes the type from the store, the message and the fixed flag, and returns its
        // ordinal. createItemHolder reads that ordinal back as a ViewType, so both methods depend
        // on the same enum order.
        return getMessageViewType(this.messageStore, this.messageList.get(position), this.newBubblesEnabled).ordinal();
    }

    @Override
    public final void onDestroyed() {
        // The superclass cleanup runs first, and only then is the cache reference dropped.
        super.onDestroyed();
        this.bitmapCache = null;
    }

    /**
     * Listeners of the one-to-one conversation screen: timed messages, content actions, and read
     * receipts with the list's stack-from-end mode.
     */
    public com.norvanor.ui.messages.TimedMessageView.Listener timedMessageListener;
    /**
     * Public and set through its setter with no null check, so a null listener can be stored.
     */
    public com.norvanor.ui.messages.ContentAction.Listener contentActionListener;
    /**
     * Stored as given, null included. Nothing in this class reads it.
     */
    public com.norvanor.ui.messages.MessageDecorator messageDecorator;

    public final void setTimedMessageListener(com.norvanor.ui.messages.TimedMessageView.Listener listener) {
        // Plain assignment with no null replacement, unlike setChatCallbacks.
        this.timedMessageListener = listener;
    }

    public final void setContentActionListener(com.norvanor.ui.messages.ContentAction.Listener listener) {
        this.contentActionListener = listener;
    }

    public final void setMessageDecorator(com.norvanor.ui.messages.MessageDecorator decorator) {
        this.messageDecorator = decorator;
    }

    /**
     * The position of each constant is its int view type, passed from getItemViewType to
     * createItemHolder. Both sides use this same enum at runtime, so they agree after any
     * reordering.
     */
    public enum ViewType {
        ITEM_VIEW_TYPE_TEXT_OUTGOING,
        ITEM_VIEW_TYPE_TEXT_INCOMING,
        ITEM_VIEW_TYPE_LARGE_TEXT_OUTGOING,
        ITEM_VIEW_TYPE_LARGE_TEXT_INCOMING,
        ITEM_VIEW_TYPE_ASSET_LARGE_TEXT_OUTGOING,
        ITEM_VIEW_TYPE_ASSET_LARGE_TEXT_INCOMING,
        ITEM_VIEW_TYPE_FILE_TRANSFER_INCOMING,
        ITEM_VIEW_TYPE_FILE_TRANSFER_OUTGOING,
        ITEM_VIEW_TYPE_REQUEST_HD_INCOMING,
        ITEM_VIEW_TYPE_REQUEST_HD_OUTGOING,
        ITEM_VIEW_TYPE_LOCATION_INCOMING,
        ITEM_VIEW_TYPE_LOCATION_OUTGOING,
        ITEM_VIEW_TYPE_STICKER_INCOMING,
        ITEM_VIEW_TYPE_STICKER_OUTGOING,
        ITEM_VIEW_TYPE_TEXT_WITH_CONTEXT_INCOMING,
        ITEM_VIEW_TYPE_TEXT_WITH_CONTEXT_OUTGOING,
        ITEM_VIEW_TYPE_SHAREDURL_INCOMING,
        ITEM_VIEW_TYPE_SHAREDURL_OUTGOING,
        ITEM_VIEW_TYPE_REQUEST_BRIROTO_INCOMING,
        ITEM_VIEW_TYPE_REQUEST_BRIROTO_OUTGOING,
        ITEM_VIEW_TYPE_BRIROTO_INCOMING,
        ITEM_VIEW_TYPE_BRIROTO_OUTGOING,
        ITEM_VIEW_TYPE_TEXT_EPHEMERAL_INCOMING,
        ITEM_VIEW_TYPE_TEXT_EPHEMERAL_OUTGOING,
        ITEM_VIEW_TYPE_PICTURE_EPHEMERAL_INCOMING,
        ITEM_VIEW_TYPE_PICTURE_EPHEMERAL_OUTGOING,
        ITEM_VIEW_TYPE_CHANNEL_SERVICE_PICTURE_INCOMING,
        ITEM_VIEW_TYPE_CHANNEL_SERVICE_PICTURE_OUTGOING,
        ITEM_VIEW_TYPE_VOICE_NOTE_INCOMING,
        ITEM_VIEW_TYPE_VOICE_NOTE_OUTGOING,
        ITEM_VIEW_TYPE_PICTURE_INCOMING,
        ITEM_VIEW_TYPE_PICTURE_OUTGOING,
        ITEM_VIEW_TYPE_CHANNEL_POST_INCOMING,
        ITEM_VIEW_TYPE_CHANNEL_POST_OUTGOING,
        ITEM_VIEW_TYPE_TPA_CONTENT_INCOMING,
        ITEM_VIEW_TYPE_TPA_CONTENT_OUTGOING,
        ITEM_VIEW_TYPE_CHANNEL_INVITATION_INCOMING,
        ITEM_VIEW_TYPE_CHANNEL_INVITATION_OUTGOING,
        ITEM_VIEW_TYPE_PROTECTED_MESSAGE_REJECTED,
        ITEM_VIEW_TYPE_EXPIRED,
        ITEM_VIEW_TYPE_SCREENCAP_DETECTED,
        ITEM_VIEW_TYPE_CALL_EVENT,
        ITEM_VIEW_TYPE_INVITE_REQUEST,
        ITEM_VIEW_TYPE_REINVITE_REQUEST,
        ITEM_VIEW_TYPE_OC_CONTACT_INVITE_REQUEST,
        ITEM_VIEW_TYPE_KEY_EXCHANGE,
        ITEM_VIEW_TYPE_OTHER,
        ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE,
        ITEM_VIEW_TYPE_DATA_DELETED,
        ITEM_VIEW_TYPE_DATA_SHRED,
        ITEM_VIEW_TYPE_BLOCKED_BY_IT_POLICY,
        ITEM_VIEW_TYPE_SHARED_SERVICE_CONTENT_INCOMING,
        ITEM_VIEW_TYPE_SHARED_SERVICE_CONTENT_OUTGOING,
        ITEM_VIEW_TYPE_LINK_INCOMING,
        ITEM_VIEW_TYPE_LINK_OUTGOING,
        ITEM_VIEW_TYPE_VIDEO_INCOMING,
        ITEM_VIEW_TYPE_VIDEO_OUTGOING,
        ITEM_VIEW_TYPE_SHARE_CONTACT_INCOMING,
        ITEM_VIEW_TYPE_SHARE_CONTACT_OUTGOING,
        ITEM_VIEW_TYPE_SHARE_APPOINTMENT_INCOMING,
        ITEM_VIEW_TYPE_SHARE_APPOINTMENT_OUTGOING,
        ITEM_VIEW_TYPE_PING_INCOMING,
        ITEM_VIEW_TYPE_PING_OUTGOING,
        ITEM_VIEW_TYPE_ASSET_IMAGE_INCOMING,
        ITEM_VIEW_TYPE_ASSET_IMAGE_OUTGOING,
        ITEM_VIEW_TYPE_FT_VIDEO_INCOMING,
        ITEM_VIEW_TYPE_FT_VIDEO_OUTGOING,
        ITEM_VIEW_TYPE_QUOTE_INCOMING,
        ITEM_VIEW_TYPE_QUOTE_OUTGOING
    }
}
