/*
 * Drives a RecyclerView of the messages in one conversation, backed by a filtered list of Message
 * entities whose key for each id is built from the last path segment of the conversation id. The
 * StatusSyncUpdater monitor, started through requestRefresh, loads the conversation's id range
 * into that list. The list reports inserts, removals, changes and resets to ItemChangeObserver,
 * which turns them into adapter notifications widened to neighbouring rows and decides whether to
 * scroll to the bottom. When a Shred message lands at the end, the observer raises
 * hasPendingStats, and ShredStatsUpdater answers by sending a stats request for the incoming
 * messages from a background task; a static classifier maps each message to a row view type, and
 * releaseResources and clearAll stop the monitors and release the lazily created voice player.
 */
package com.norvanor.messages.chat;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.async.MutableValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.FileTransfer.TransferState;
import com.norvanor.chat.Message;
import com.norvanor.chat.Message.MessageType;
import com.norvanor.chat.Message.RecallStatus;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.RichContent.ContentType;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.filter.FilteredItemList;
import com.norvanor.chat.core.filter.ItemListener;
import com.norvanor.d.a.list.ElementList;
import com.norvanor.d.a.list.ListItem;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.activities.EphemeralViewActivity;
import com.norvanor.ui.adapters.DataSourceProvider;
import com.norvanor.ui.adapters.MessageListAdapter.ViewType;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.ui.messages.ChannelInviteHolder;
import com.norvanor.ui.messages.ChannelInviteHolder.ChannelInviteListener;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.EphemeralManager;
import com.norvanor.messages.viewholders.FileTransferViewHolder;
import com.norvanor.ui.messages.FileTransferListener;
import com.norvanor.ui.messages.VideoMessageCallbacks;
import com.norvanor.ui.messages.VideoMessageCallbacks.NoOpMessageCallbacks;
import com.norvanor.ui.messages.StickerHolder;
import com.norvanor.ui.messages.StickerHolder.StickerClickListener;
import com.norvanor.ui.views.BbmBubbleListView;
import com.norvanor.util.EphemeralScreenshotListener;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Passphrases;
import com.norvanor.util.Passphrases.KeyExchangeListener;
import com.norvanor.util.ScreenshotDetector;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.VoicePlayer;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the DataSourceProvider through getDataSource; onDestroyed is an empty hook that
 * clearAll calls as its last step.
 */
public abstract class MessageListAdapter extends SelectableRecyclerAdapter<DecoratedMessage> implements DataSourceProvider {
    /**
     * Holder for the shared VoicePlayer; the player inside is created on demand by getDataSource
     * and set back to null when released.
     */
    private final MutableValue<VoicePlayer> cachedFlags;
    protected final BbmdsModel messageStore;
    protected final FilteredItemList<Message> messageList;
    /**
     * Receives the filtered list's change callbacks; it is registered on messageList in the
     * constructor.
     */
    private final ItemListener itemChangeObserver;

    private final ObservableMonitor statusSyncUpdater;
    /**
     * Set by requestRefresh; the next onItemsChanged call turns into one full notifyDataSetChanged
     * and clears it, and releaseResources also clears it.
     */
    boolean needsRefresh;

    protected final String conversationId;
    final String conversationKey;
    protected final EventTracker tracker;
    protected final EphemeralManager bubbleState;
    protected final Activity activity;
    /**
     * Mirrors the conversation's prot flag; StatusSyncUpdater updates it and redraws every row
     * when the two differ.
     */
    protected boolean isShredEnabled;
    protected final boolean isNewBubbleEnabled;
    /**
     * Raised by onItemsInserted when the newest message is a Shred, and lowered by
     * ShredStatsUpdater once it has launched a stats task.
     */
    protected final ObservableValue<Boolean> hasPendingStats;
    /**
     * Most recent stats task, kept so releaseResources can cancel it; each new launch overwrites
     * the reference.
     */
    AsyncTask<Void, Void, Void> shredStatsTask;

    public final ObservableMonitor shredStatsUpdater;
    /**
     * The seven listener and image fields from here down stay null until their setters are called,
     * since the constructor assigns none of them.
     */
    protected FileTransferListener menuListener;
    protected ChannelInviteHolder.ChannelInviteListener selectionListener;
    protected Passphrases.KeyExchangeListener reactionListener;
    protected StickerHolder.StickerClickListener contextMenuListener;
    protected ImageWorker quoteListener;
    protected ImageWorker unreadListener;
    protected ImageFetcher selectionTracker;
    /**
     * Starts as a NoOpMessageCallbacks, so it is not null before setBubbleTheme is called.
     */
    protected VideoMessageCallbacks bubbleTheme;

    /**
     * Builds both monitors and the filtered message list but starts neither monitor;
     * StatusSyncUpdater runs only once requestRefresh is called. The list wraps the repository's
     * list for the "message" entity key, and its getKey turns a numeric id into a message key
     * scoped to this conversation.
     */
    public MessageListAdapter(Activity activity, BbmBubbleListView recyclerView, BbmdsModel messageStore, String conversationId, EventTracker eventTracker, SafeValidator validator) {
        super(activity, recyclerView);
        this.itemChangeObserver = new ItemChangeObserver();
        this.statusSyncUpdater = new StatusSyncUpdater();
        this.hasPendingStats = new ObservableValue<>(false);
        this.shredStatsUpdater = new ShredStatsUpdater();
        this.cachedFlags = new MutableValue<>(null);
        this.bubbleTheme = new NoOpMessageCallbacks();
        this.messageStore = messageStore;
        this.conversationId = conversationId;
        // Only the last path segment of the conversation id is kept; it feeds the message keys and
        // the conversation URI of stats requests.
        this.conversationKey = ConversationText.lastPathSegment(conversationId);
        this.tracker = eventTracker;
        // getKey reads conversationKey, so that field must be assigned before this list is built.
        this.messageList = new FilteredItemList<Message>((ElementList) this.messageStore.repository.createList(new EntityKey("message"), Message.class).get()) {
            @Override
            public final String getKey(long id) {
                return BbmdsModel.buildMessageKey(MessageListAdapter.this.conversationKey, id);
            }
        };
        // The listener is attached once the list is complete, so later list changes reach
        // ItemChangeObserver.
        this.messageList.setListener(this.itemChangeObserver);
        this.bubbleState = new EphemeralManager(activity);
        // Stable ids pair with getItemId, which derives each id from the list's baseId and the row
        // position.
        setHasStableIds(true);
        this.autoScroll = true;
        this.activity = activity;
        // Read once here into a final field, so an existing adapter keeps the value it saw at
        // construction.
        this.isNewBubbleEnabled = validator.isValid("chat_new_bubble_enabled");
    }

    public final void setMenuListener(FileTransferListener listener) {
        this.menuListener = listener;
    }

    public final void setSelectionListener(ChannelInviteListener listener) {
        this.selectionListener = listener;
    }

    public final void setReactionListener(KeyExchangeListener listener) {
        this.reactionListener = listener;
    }

    public final void setContextMenuListener(StickerClickListener listener) {
        this.contextMenuListener = listener;
    }

    public final void setQuoteListener(ImageWorker listener) {
        this.quoteListener = listener;
    }

    public final void setUnreadListener(ImageWorker listener) {
        this.unreadListener = listener;
    }

    public final void setSelectionTracker(ImageFetcher tracker) {
        this.selectionTracker = tracker;
    }

    /**
     * Passing null installs a NoOpMessageCallbacks, so callers can clear the theme without leaving
     * the field null.
     */
    public final void setBubbleTheme(VideoMessageCallbacks theme) {
        if (theme == null) {
            theme = new NoOpMessageCallbacks();
        }
        this.bubbleTheme = theme;
    }

    /**
     * Marks the next change batch for a full redraw, then starts the sync monitor unless its
     * running flag shows it is already active.
     */
    public final void requestRefresh() {
        this.needsRefresh = true;
        if (!this.statusSyncUpdater.running) {
            this.statusSyncUpdater.start();
        }
    }

    @Override
    public final int getItemCount() {
        // Rows come straight from the filtered list's size field, so row positions and list
        // positions match one to one.
        return this.messageList.size;
    }

    @Override
    public final long getItemId(int position) {
        // Example: with baseId 1000, position 0 gets id 1000 and position 4 gets id 1004, so an id
        // is derived from the list's base and the position.
        return this.messageList.baseId + ((long) position);
    }

    public final ObservableValue<Boolean> getHeaderState() {
        return this.bubbleState.viewingEphemeral;
    }

    public final ObservableValue<Boolean> getFooterState() {
        return this.bubbleState.ready;
    }

    @Override
    public final MutableValue<VoicePlayer> getDataSource() {
        // Creates a VoicePlayer only when the holder is empty, which is the case on first use and
        // after releaseResources or clearAll; the same holder object is returned each time.
        if (this.cachedFlags.get() == null) {
            this.cachedFlags.setValue(new VoicePlayer());
        }
        return this.cachedFlags;
    }

    public void onDestroyed() {
    }

    public final void releaseResources() {
        // Stops and releases the player before emptying the holder, so the next getDataSource call
        // builds a fresh one.
        if (!(this.cachedFlags == null || this.cachedFlags.get() == null)) {
            this.cachedFlags.get().stop();
            this.cachedFlags.get().release();
            this.cachedFlags.setValue(null);
        }
        // Each monitor is stopped only when its running flag is set.
        if (this.statusSyncUpdater.running) {
            this.statusSyncUpdater.stop();
        }
        if (this.shredStatsUpdater.running) {
            this.shredStatsUpdater.stop();
        }
        if (this.shredStatsTask != null) {
            // cancel(true) lets AsyncTask interrupt the background thread if the stats task is
            // still running; the reference is then dropped.
            this.shredStatsTask.cancel(true);
            this.shredStatsTask = null;
        }
        // Clearing the flag drops any full redraw that requestRefresh had asked for.
        this.needsRefresh = false;
    }

    /**
     * Unlike releaseResources, stops both monitors without checking their running flags, and also
     * tears down the EphemeralManager's countdowns, screenshot listeners and progress bar records
     * before releasing the player.
     */
    public final void clearAll() {
        this.statusSyncUpdater.stop();
        this.shredStatsUpdater.stop();
        EphemeralManager manager = this.bubbleState;
        for (EphemeralManager.CountdownTask countdown : manager.countdowns) {
            // Each countdown's pending callback is removed before the list is cleared, which
            // would leave them unreachable.
            manager.handler.removeCallbacks(countdown);
        }
        manager.countdowns.clear();
        // Every screenshot listener held for an ephemeral message is unregistered from
        // ScreenshotDetector before the map is emptied.
        for (EphemeralScreenshotListener lock : manager.ephemeralLocks.values()) {
            ScreenshotDetector.unregister(lock);
        }
        manager.ephemeralLocks.clear();
        manager.progressBars.clear();
        manager.progressBarViews.clear();
        EphemeralViewActivity.clear();
        if (!(this.cachedFlags == null || this.cachedFlags.get() == null)) {
            this.cachedFlags.get().stop();
            this.cachedFlags.get().release();
            this.cachedFlags.setValue(null);
        }
        // The subclass hook runs last, after the shared state in this class has been released.
        onDestroyed();
    }

    /**
     * Only outgoing messages and incoming HighQualityPictureReq messages can count as recalled;
     * for them the result is true exactly when recallStatus is Recalled. Example: an incoming Text
     * message with Recalled status gives false, while an outgoing one gives true.
     */
    public static boolean isRecalledMessage(Message message) {
        boolean mayBeRecalled = true;
        if (message.incoming && message.type != MessageType.HighQualityPictureReq) {
            mayBeRecalled = false;
        }
        return mayBeRecalled && message.recallStatus == RecallStatus.Recalled;
    }

    /**
     * Checks run in a fixed order: sharing state first, then deleted or recalled, then the message
     * type, so a deleted message never reaches the type switch. The store is read only for
     * PictureTransfer, FileTransfer and TextWithContext messages, and isPinging decides whether a
     * Ping gets its own row type.
     */
    public static ViewType getMessageViewType(BbmdsModel messageStore, Message message, boolean isPinging) {
        // Sharing NO maps to the generic OTHER row and MAYBE to the not-available placeholder;
        // only other sharing states go on.
        if (message.sharing == TriState.NO) {
            return ViewType.ITEM_VIEW_TYPE_OTHER;
        }
        if (message.sharing == TriState.MAYBE) {
            return ViewType.ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE;
        }
        if (message.deleted || isRecalledMessage(message)) {
            return ViewType.ITEM_VIEW_TYPE_DATA_DELETED;
        }
        // Reached only by incoming messages that isRecalledMessage rejected, such as an incoming
        // recalled Text, which is then shown as a plain incoming text row.
        if (message.incoming && message.recallStatus == RecallStatus.Recalled) {
            return ViewType.ITEM_VIEW_TYPE_TEXT_INCOMING;
        }
        switch (message.type) {
            case Shred:
                return ViewType.ITEM_VIEW_TYPE_DATA_SHRED;
            case Text:
                return ConversationText.hasEphemeralContent(message) ? message.incoming ? ViewType.ITEM_VIEW_TYPE_TEXT_EPHEMERAL_INCOMING : ViewType.ITEM_VIEW_TYPE_TEXT_EPHEMERAL_OUTGOING : message.incoming ? ViewType.ITEM_VIEW_TYPE_TEXT_INCOMING : ViewType.ITEM_VIEW_TYPE_TEXT_OUTGOING;
            // A Ping without isPinging, and any Broadcast, break out of the switch and end up as
            // plain text rows after it.
            case Ping:
                if (isPinging) {
                    return message.incoming ? ViewType.ITEM_VIEW_TYPE_PING_INCOMING : ViewType.ITEM_VIEW_TYPE_PING_OUTGOING;
                }
                break;
            case Broadcast:
                break;
            case ContactReInvite:
                return ViewType.ITEM_VIEW_TYPE_REINVITE_REQUEST;
            case ContactInvite:
                return ViewType.ITEM_VIEW_TYPE_OC_CONTACT_INVITE_REQUEST;
            case ConfIncomingInviteReq:
                return ViewType.ITEM_VIEW_TYPE_INVITE_REQUEST;
            case ChannelInvitation:
                return message.incoming ? ViewType.ITEM_VIEW_TYPE_CHANNEL_INVITATION_INCOMING : ViewType.ITEM_VIEW_TYPE_CHANNEL_INVITATION_OUTGOING;
            case KeyExchange:
                return ViewType.ITEM_VIEW_TYPE_KEY_EXCHANGE;
            case ProtectedMessageRejected:
                return ViewType.ITEM_VIEW_TYPE_PROTECTED_MESSAGE_REJECTED;
            case Expired:
                return ViewType.ITEM_VIEW_TYPE_EXPIRED;
            // An incoming picture whose transfer exists and is a TIFF image gets an incoming file
            // transfer row; every other picture goes by ephemeral content and direction.
            case PictureTransfer:
                if (message.incoming && !TextUtils.isEmpty(message.pictureTransferId)) {
                    PictureTransfer transfer = messageStore.getPicture(message.pictureTransferId);
                    if (transfer.exists == TriState.YES && ImageUtil.isTiffImage(transfer)) {
                        return ViewType.ITEM_VIEW_TYPE_FILE_TRANSFER_INCOMING;
                    }
                }
                return ConversationText.hasEphemeralContent(message) ? message.incoming ? ViewType.ITEM_VIEW_TYPE_PICTURE_EPHEMERAL_INCOMING : ViewType.ITEM_VIEW_TYPE_PICTURE_EPHEMERAL_OUTGOING : message.incoming ? ViewType.ITEM_VIEW_TYPE_PICTURE_INCOMING : ViewType.ITEM_VIEW_TYPE_PICTURE_OUTGOING;
            case HighQualityPictureReq:
                return message.incoming ? ViewType.ITEM_VIEW_TYPE_REQUEST_HD_INCOMING : ViewType.ITEM_VIEW_TYPE_REQUEST_HD_OUTGOING;
            // The file transfer record decides the row: a missing id or MAYBE existence gives the
            // placeholder, NO gives OTHER, and then voice note, contact card, appointment, video
            // and generic file are tried in that order.
            case FileTransfer:
                if (TextUtils.isEmpty(message.fileTransferId)) {
                    return ViewType.ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE;
                }
                String mime;
                FileTransfer ft = messageStore.getFileTransfer(message.fileTransferId);
                if (ft.exists == TriState.NO) {
                    return ViewType.ITEM_VIEW_TYPE_OTHER;
                }
                if (ft.exists == TriState.MAYBE) {
                    return ViewType.ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE;
                }
                if (FileTransferUtil.isVoiceNote(ft)) {
                    return message.incoming ? ViewType.ITEM_VIEW_TYPE_VOICE_NOTE_INCOMING : ViewType.ITEM_VIEW_TYPE_VOICE_NOTE_OUTGOING;
                }
                boolean isVcard;
                // Only these two exact vCard MIME strings count, and String.equals compares them
                // case-sensitively.
                if ("text/x-vcard".equals(ft.mimeType) || "text/vcard".equals(ft.mimeType)) {
                    isVcard = true;
                } else {
                    isVcard = false;
                }
                if (isVcard) {
                    return message.incoming ? ViewType.ITEM_VIEW_TYPE_SHARE_CONTACT_INCOMING : ViewType.ITEM_VIEW_TYPE_SHARE_CONTACT_OUTGOING;
                }
                boolean isAppointment;
                // The extension comes from fileName, or from the last part of localPath when
                // fileName is empty; Guava's getFileExtension returns an empty string when there
                // is no dot, so "notes" gives "" while "plan.vcs" gives "vcs".
                String ext = com.google.common.io.Files.getFileExtension(!ft.fileName.isEmpty() ? ft.fileName : new File(ft.localPath).getName());
                mime = "";
                // The MIME type is looked up only when the local file exists and has an extension;
                // otherwise mime stays empty. MimeTypeMap returns null for an unknown extension,
                // which the equals test below treats as no match.
                if (new File(ft.localPath).exists() && !ext.isEmpty()) {
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                }
                // An aborted transfer is never treated as an appointment, even when its extension
                // matches.
                if ("text/x-vcalendar".equals(mime) && ft.state != TransferState.Aborted) {
                    isAppointment = true;
                } else {
                    isAppointment = false;
                }
                if (isAppointment) {
                    return message.incoming ? ViewType.ITEM_VIEW_TYPE_SHARE_APPOINTMENT_INCOMING : ViewType.ITEM_VIEW_TYPE_SHARE_APPOINTMENT_OUTGOING;
                }
                boolean isVideo;
                mime = ft.mimeType;
                // matches needs the whole string to fit, and \w covers letters, digits and
                // underscore only, so "video/mp4" counts as video while "video/x-msvideo" does not
                // and falls to the file transfer rows.
                if (StringUtils.isEmpty(mime) || !mime.matches("video/\\w*")) {
                    isVideo = false;
                } else {
                    isVideo = true;
                }
                if (!isVideo) {
                    return message.incoming ? ViewType.ITEM_VIEW_TYPE_FILE_TRANSFER_INCOMING : ViewType.ITEM_VIEW_TYPE_FILE_TRANSFER_OUTGOING;
                } else if (message.incoming) {
                    return ViewType.ITEM_VIEW_TYPE_FT_VIDEO_INCOMING;
                } else {
                    return ViewType.ITEM_VIEW_TYPE_FT_VIDEO_OUTGOING;
                }
            case CallEvent:
                return ViewType.ITEM_VIEW_TYPE_CALL_EVENT;
            case Location:
                return message.incoming ? ViewType.ITEM_VIEW_TYPE_LOCATION_INCOMING : ViewType.ITEM_VIEW_TYPE_LOCATION_OUTGOING;
            case Sticker:
                return message.incoming ? ViewType.ITEM_VIEW_TYPE_STICKER_INCOMING : ViewType.ITEM_VIEW_TYPE_STICKER_OUTGOING;
            // Rich content decides the row: a MAYBE status shows the placeholder, and a
            // SharedService context is blocked when the data model reports the shop disabled.
            case TextWithContext:
                RichContent context = messageStore.getTextMessageContext(message.textMessageContextId);
                if (context.status == TriState.MAYBE) {
                    return ViewType.ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE;
                }
                if (context.type == ContentType.SharedService && Alaskaki.getDataModel().isShopDisabled()) {
                    return ViewType.ITEM_VIEW_TYPE_BLOCKED_BY_IT_POLICY;
                }
                if (context.type == ContentType.SharedUrl) {
                    return message.incoming ? ViewType.ITEM_VIEW_TYPE_SHAREDURL_INCOMING : ViewType.ITEM_VIEW_TYPE_SHAREDURL_OUTGOING;
                } else if (context.type == ContentType.RealtimeLocation) {
                    return message.incoming ? ViewType.ITEM_VIEW_TYPE_BRIROTO_INCOMING : ViewType.ITEM_VIEW_TYPE_BRIROTO_OUTGOING;
                } else if (context.type == ContentType.RealtimeLocationRequest) {
                    return message.incoming ? ViewType.ITEM_VIEW_TYPE_REQUEST_BRIROTO_INCOMING : ViewType.ITEM_VIEW_TYPE_REQUEST_BRIROTO_OUTGOING;
                } else {
                    // The six listed context types skip the chain below and end at the
                    // TEXT_WITH_CONTEXT rows after this block.
                    if (!(context.type == ContentType.PersonalMessage || context.type == ContentType.NowPlayingMessage || context.type == ContentType.SharedPhoto || context.type == ContentType.Avatar || context.type == ContentType.DisplayName || context.type == ContentType.Buttons)) {
                        if (context.type == ContentType.Unspecified) {
                            if (message.incoming) {
                            }
                        }
                        // The chain tests one content type after another; Screencap is the only
                        // case with one row for both directions, SharedService gets here only when
                        // the shop is enabled, and any type not named, Unspecified included, falls
                        // back to plain text rows.
                        return context.type == ContentType.Link ? message.incoming ? ViewType.ITEM_VIEW_TYPE_LINK_INCOMING : ViewType.ITEM_VIEW_TYPE_LINK_OUTGOING : context.type == ContentType.SharedChannelPost ? message.incoming ? ViewType.ITEM_VIEW_TYPE_CHANNEL_POST_INCOMING : ViewType.ITEM_VIEW_TYPE_CHANNEL_POST_OUTGOING : context.type == ContentType.PartnerAppContent ? message.incoming ? ViewType.ITEM_VIEW_TYPE_TPA_CONTENT_INCOMING : ViewType.ITEM_VIEW_TYPE_TPA_CONTENT_OUTGOING : context.type == ContentType.SharedService ? message.incoming ? ViewType.ITEM_VIEW_TYPE_SHARED_SERVICE_CONTENT_INCOMING : ViewType.ITEM_VIEW_TYPE_SHARED_SERVICE_CONTENT_OUTGOING : context.type == ContentType.Screencap ? ViewType.ITEM_VIEW_TYPE_SCREENCAP_DETECTED : context.type == ContentType.LargeMessage ? message.incoming ? ViewType.ITEM_VIEW_TYPE_LARGE_TEXT_INCOMING : ViewType.ITEM_VIEW_TYPE_LARGE_TEXT_OUTGOING : context.type == ContentType.AssetLargeMessage ? message.incoming ? ViewType.ITEM_VIEW_TYPE_ASSET_LARGE_TEXT_INCOMING : ViewType.ITEM_VIEW_TYPE_ASSET_LARGE_TEXT_OUTGOING : context.type == ContentType.Image ? message.incoming ? ViewType.ITEM_VIEW_TYPE_CHANNEL_SERVICE_PICTURE_INCOMING : ViewType.ITEM_VIEW_TYPE_CHANNEL_SERVICE_PICTURE_OUTGOING : context.type == ContentType.Video ? message.incoming ? ViewType.ITEM_VIEW_TYPE_VIDEO_INCOMING : ViewType.ITEM_VIEW_TYPE_VIDEO_OUTGOING : context.type == ContentType.AssetImage ? message.incoming ? ViewType.ITEM_VIEW_TYPE_ASSET_IMAGE_INCOMING : ViewType.ITEM_VIEW_TYPE_ASSET_IMAGE_OUTGOING : context.type == ContentType.Quote ? message.incoming ? ViewType.ITEM_VIEW_TYPE_QUOTE_INCOMING : ViewType.ITEM_VIEW_TYPE_QUOTE_OUTGOING : message.incoming ? ViewType.ITEM_VIEW_TYPE_TEXT_INCOMING : ViewType.ITEM_VIEW_TYPE_TEXT_OUTGOING;
                    }
                }
                return message.incoming ? ViewType.ITEM_VIEW_TYPE_TEXT_WITH_CONTEXT_INCOMING : ViewType.ITEM_VIEW_TYPE_TEXT_WITH_CONTEXT_OUTGOING;
            // Message types not named in the switch map to OTHER.
            default:
                return ViewType.ITEM_VIEW_TYPE_OTHER;
        }
        if (message.incoming) {
            return ViewType.ITEM_VIEW_TYPE_TEXT_INCOMING;
        }
        return ViewType.ITEM_VIEW_TYPE_TEXT_OUTGOING;
    }

    /** Sends a stats request for the incoming messages once a shred has been seen. */
    private final class ShredStatsUpdater extends ObservableMonitor {
        ShredStatsUpdater() {
            super((byte) 0);
        }

        /**
         * Does nothing while hasPendingStats is false; otherwise it starts one background task and
         * lowers the flag, so each raise of the flag launches one task and at most one stats
         * request.
         */
        @Override
        protected final void evaluate() throws ObservableException {
            if (MessageListAdapter.this.hasPendingStats.get()) {
                MessageListAdapter.this.shredStatsTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Logger.debug("getting requestListElements", getClass(), new Object[0]);
                        List<JSONObject> list = new ArrayList<>();
                        // Only entries held in the list's cache are scanned, and each incoming,
                        // non-deleted message adds one object whose "id" holds the numeric id as a
                        // string, for example {"id":"42"}.
                        for (ListItem<Message> item : MessageListAdapter.this.messageList.cache.values()) {
                            Message message = item.getValue();
                            if (message.incoming && !message.deleted) {
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("id", String.valueOf(message.id));
                                    list.add(object);
                                } catch (JSONException e) {
                                    Logger.error(e.toString(), new Object[0]);
                                }
                            }
                        }
                        // Nothing is sent when no message qualified.
                        if (list.size() > 0) {
                            Logger.info("send msgStatsRequest for shred conversation, size: %d",
                                    Integer.valueOf(list.size()), getClass());
                            BbmdsModel.Requests.MsgStatsRequest request = BbmdsModel.DefaultModel.msgStatsRequest(list, "message");
                            // The request is tied to this conversation through a URI built from
                            // conversationKey.
                            request.conversationUri(ConversationText.conversationUri(MessageListAdapter.this.conversationKey));
                            Alaskaki.getDataModel().sendRequest(request);
                        }
                        return null;
                    }
                };
                MessageListAdapter.this.shredStatsTask.execute();
                // AsyncTask.execute returns at once, so the flag is lowered right after launch
                // rather than when the task finishes.
                MessageListAdapter.this.hasPendingStats.setValue(false);
            }
        }
    }

    /** Keeps the visible message range in sync with the conversation. */
    private final class StatusSyncUpdater extends ObservableMonitor {
        StatusSyncUpdater() {
            super((byte) 0);
        }

        @Override
        protected final void evaluate() throws ObservableException {
            // Does nothing until the conversation's exists state is YES. It then loads the newest
            // numMessages ids ending at lastMessageId: with lastMessageId 50 and numMessages 10
            // the start is 50 - 10 + 1 = 41, covering ids 41 through 50.
            ChatConversation conversation = MessageListAdapter.this.messageStore.getConversation(MessageListAdapter.this.conversationId);
            if (conversation.exists == TriState.YES) {
                long lastMessageId = conversation.lastMessageId;
                int messageCount = (int) conversation.numMessages;
                MessageListAdapter.this.messageList.loadRange(lastMessageId - messageCount + 1L, messageCount);
                // Only a change of prot triggers the full redraw; an equal value leaves the rows
                // alone.
                if (MessageListAdapter.this.isShredEnabled != conversation.prot) {
                    MessageListAdapter.this.isShredEnabled = conversation.prot;
                    MessageListAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Turns the filtered list's callbacks into RecyclerView notifications, widening ranges so
     * neighbouring rows are rebound, and handles scrolling to the newest row.
     */
    private final class ItemChangeObserver implements ItemListener {
        ItemChangeObserver() {
        }

        @Override
        public final void onItemsInserted(int fromPosition, int itemCount) {
            // While the RecyclerView is computing layout the batch is only logged and not
            // reported, since RecyclerView rejects adapter notifications during layout.
            if (MessageListAdapter.this.recyclerView.isComputingLayout()) {
                Logger.info("onItemsInserted is computing layout");
            } else {
                // Example: inserting at 5 when the nearest earlier incoming, non-deleted message
                // is at 2 rebinds rows 2 to 4 (count 3) before the insert is reported; if there is
                // no such message, no rows are rebound.
                if (fromPosition > 0) {
                    // Find the closest earlier incoming message that is not deleted (-1 if none).
                    int index = fromPosition - 1;
                    while (index >= 0) {
                        DecoratedMessage previous = MessageListAdapter.this.getItem(index);
                        if (previous.message.incoming && !previous.message.deleted) {
                            break;
                        }
                        index--;
                    }
                    if (index >= 0 && index < fromPosition) {
                        MessageListAdapter.this.notifyItemRangeChanged(index, fromPosition - index);
                    }
                }
                MessageListAdapter.this.notifyItemRangeInserted(fromPosition, itemCount);
                int total = MessageListAdapter.this.getItemCount();
                try {
                    int last = total - 1;
                    // When the newest row is a Shred, the list jumps to it, raises hasPendingStats
                    // for ShredStatsUpdater and skips the other scroll rules.
                    if (MessageListAdapter.this.messageList.get(last).type == MessageType.Shred) {
                        MessageListAdapter.this.recyclerView.scrollToPosition(last);
                        MessageListAdapter.this.hasPendingStats.setValue(true);
                        return;
                    }
                    RecyclerView.LayoutManager layoutManager = MessageListAdapter.this.recyclerView.getLayoutManager();
                    // Auto scroll follows new rows only when the last visible row is the one just
                    // before the insert, so the view was showing the old bottom.
                    if (MessageListAdapter.this.autoScroll && layoutManager instanceof LinearLayoutManager
                            && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == fromPosition - 1) {
                        MessageListAdapter.this.recyclerView.smoothScrollToPosition(last);
                    } else if (fromPosition + itemCount == MessageListAdapter.this.getItemCount()) {
                        for (int i = fromPosition; i < fromPosition + itemCount; i++) {
                            if (MessageListAdapter.this.messageList.get(i).sharing == TriState.YES && !MessageListAdapter.this.messageList.get(i).incoming) {
                                MessageListAdapter.this.recyclerView.scrollToPosition(last);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.warn(e, "Warning request to draw before laid out", new Object[0]);
                }
                Logger.info("onItemsInserted(fromPosition " + fromPosition + ", itemCount " + itemCount + ")");
            }
        }

        @Override
        public final void onItemsRemoved(int fromPosition, int itemCount) {
            // Rebinds the single row just before the removed block, then reports the removal; a
            // removal at position 0 has no earlier row to rebind.
            if (fromPosition > 0) {
                MessageListAdapter.this.notifyItemRangeChanged(fromPosition - 1, 1);
            }
            MessageListAdapter.this.notifyItemRangeRemoved(fromPosition, itemCount);
            Logger.info("onItemsRemoved(fromPosition " + fromPosition + ", itemCount " + itemCount + ")");
        }

        @Override
        public final void onItemsChanged(int fromPosition, int itemCount) {
            // A pending requestRefresh turns this call into one full redraw. Otherwise the range
            // is widened. Example with 10 rows and a change at 5 of count 1: it first becomes
            // start 4, count 3 (rows 4 to 6). If row 3 is deleted and row 2 is visible, the start
            // moves to 2 with count 5. If row 7 is visible, the count becomes 7 - 2 + 1 = 6, rows
            // 2 to 7.
            if (MessageListAdapter.this.needsRefresh) {
                MessageListAdapter.this.notifyDataSetChanged();
                MessageListAdapter.this.needsRefresh = false;
            } else {
                if (fromPosition > 0) {
                    fromPosition--;
                    itemCount++;
                }
                if (fromPosition + itemCount < MessageListAdapter.this.getItemCount()) {
                    itemCount++;
                }
                int rangeCount;
                int rangeStart;
                if (fromPosition > 0) {
                    // Extend the range back to the closest visible (not deleted, not recalled) message.
                    rangeStart = fromPosition - 1;
                    while (rangeStart >= 0) {
                        Message message = MessageListAdapter.this.messageList.get(rangeStart);
                        if (!message.deleted && message.recallStatus != RecallStatus.Recalled) {
                            break;
                        }
                        rangeStart--;
                    }
                    // When every earlier row is deleted or recalled, the start stays at the
                    // widened position instead of moving to 0.
                    if (rangeStart == -1) {
                        rangeStart = fromPosition;
                    }
                    rangeCount = fromPosition + itemCount - rangeStart;
                } else {
                    rangeCount = itemCount;
                    rangeStart = fromPosition;
                }
                if (fromPosition + itemCount < MessageListAdapter.this.getItemCount()) {
                    // Extend the range forward to the next visible message.
                    int next = fromPosition + itemCount;
                    while (next < MessageListAdapter.this.messageList.size) {
                        Message message = MessageListAdapter.this.messageList.get(next);
                        if (!message.deleted && message.recallStatus != RecallStatus.Recalled) {
                            break;
                        }
                        next++;
                    }
                    // If all later rows are deleted or recalled, the count from the backward step
                    // is kept.
                    if (next < MessageListAdapter.this.messageList.size) {
                        rangeCount = next - rangeStart + 1;
                    }
                }
                MessageListAdapter.this.notifyItemRangeChanged(rangeStart, rangeCount);
                Logger.verbose("onItemsChanged(fromPosition " + rangeStart + ", itemCount " + rangeCount + ")");
                int last = MessageListAdapter.this.getItemCount() - 1;
                RecyclerView.LayoutManager layoutManager = MessageListAdapter.this.recyclerView.getLayoutManager();
                // The last visible row is compared with the widened start minus one, not with the
                // position the list reported.
                if (MessageListAdapter.this.autoScroll && layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == fromPosition - 1) {
                    MessageListAdapter.this.recyclerView.smoothScrollToPosition(last);
                }
            }
        }

        @Override
        public final void onReset() {
            // A reset redraws every row and, when there are rows, jumps without animation to the
            // newest one.
            MessageListAdapter.this.notifyDataSetChanged();
            if (MessageListAdapter.this.getItemCount() > 0) {
                MessageListAdapter.this.recyclerView.scrollToPosition(MessageListAdapter.this.getItemCount() - 1);
            }
            Logger.info("onDataSetChanged()");
        }
    }
}
