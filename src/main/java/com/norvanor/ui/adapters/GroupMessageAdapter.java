/*
 * Feeds a RecyclerView with the messages of one group chat and picks a view holder for each row.
 * The constructor wraps a shared cache list in a FilteredItemList keyed by the group's last path
 * segment, registers itemListener on it and starts monitor, whose evaluate loads the chat's
 * message range once the conversation exists. The list's insert, remove, change and reset
 * callbacks become RecyclerView notifications, widened to the nearest visible neighbours and
 * followed by scrolling. For each position, getViewType maps the message to an ItemViewType whose
 * ordinal is the view type, createItemHolder turns that ordinal back into a holder, and
 * isValidPosition wraps the message with merge flags and a bubble style. The
 * chat_new_bubble_enabled flag chooses between two holder families and two grouping rules.
 */
package com.norvanor.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.core.EntityKey;
import com.norvanor.chat.core.filter.FilteredItemList;
import com.norvanor.chat.core.filter.ItemListener;
import com.norvanor.d.a.list.ElementList;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupMessage;
import com.norvanor.group.GroupMessage.MessageState;
import com.norvanor.group.GroupMessage.MessageType;
import com.norvanor.log.Logger;
import com.norvanor.messages.MessageDateFormatter;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.messages.viewholders.group.ContextViewHolder;
import com.norvanor.messages.viewholders.group.GroupAssetImageHolder;
import com.norvanor.messages.viewholders.group.GroupEventHolder;
import com.norvanor.messages.viewholders.group.GroupListCommentHolder;
import com.norvanor.messages.viewholders.group.GroupListItemHolder;
import com.norvanor.messages.viewholders.group.GroupLogHolder;
import com.norvanor.messages.viewholders.group.GroupPictureUpdateHolder;
import com.norvanor.messages.viewholders.group.GroupUpdateViewHolder;
import com.norvanor.messages.viewholders.group.NewGroupPictureHolder;
import com.norvanor.messages.viewholders.group.StickerViewHolder;
import com.norvanor.messages.viewholders.group.TextViewHolder;
import com.norvanor.messages.viewholders.group.VideoChatViewHolder;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.activities.ChatBubbleStyleProvider.BubbleStyle;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.ui.messages.EmptyMessageMarker;
import com.norvanor.ui.messages.GroupPictureItem;
import com.norvanor.ui.messages.MessageWithContextHolder;
import com.norvanor.ui.messages.PlainGroupVideoHolder;
import com.norvanor.ui.messages.ShareEventListener;
import com.norvanor.ui.messages.SpacerViewHolder;
import com.norvanor.ui.messages.StickerMessageHolder;
import com.norvanor.ui.messages.StringActionListener;
import com.norvanor.ui.messages.SystemMessageHolder;
import com.norvanor.ui.messages.TextMessageHolder;
import com.norvanor.ui.messages.ThumbnailGroupVideoHolder;
import com.norvanor.ui.messages.UpdateMessageHolder;
import com.norvanor.ui.messages.UpdateChangeMessageHolder;
import com.norvanor.ui.views.BbmBubbleListView;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.VoiceNotePlayer;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;

import java.util.Arrays;
import java.util.List;

/**
 * A message adapter for group chats.
 */
public final class GroupMessageAdapter extends SelectableRecyclerAdapter {
    /**
     * Used only by the new-bubble grouping rule, where a sticker or system message on either side
     * blocks grouping.
     */
    private final List<GroupMessage.MessageType> ignoredMessageTypes = Arrays.asList(
            GroupMessage.MessageType.Sticker, GroupMessage.MessageType.System);
    /**
     * View types whose rows never group in new-bubble mode; areMessagesGroupable runs getViewType
     * on both messages and checks the results against this list.
     */
    private final List<ItemViewType> updateTextViewTypes = Arrays.asList(
            ItemViewType.ITEM_VIEW_TYPE_UPDATES_TEXT_MESSAGE);
    /**
     * Set to false in the constructor, so isValidPosition never computes a day divider and
     * groupDividerBefore stays false.
     */
    private final boolean groupingEnabled;
    public final Activity activity;
    private final ChatBubbleStyleProvider styleProvider;
    private final String displayName;
    final String groupId;
    /**
     * Cache-backed message list whose positions are the adapter positions; its size is the item
     * count.
     */
    final FilteredItemList<GroupMessage> messageHistory;
    public VoiceNotePlayer voiceNotePlayer = new VoiceNotePlayer();
    /**
     * Thumbnail fetcher handed to the update, list, calendar, picture-update, video and
     * asset-image holders; the constructor gives it its cache config.
     */
    public ImageFetcher thumbnailLoader;
    /**
     * Avatar fetcher handed to the text, sticker, photo, quote and legacy update holders.
     */
    public ImageFetcher avatarLoader;
    private ShareEventListener actionListener = new ShareEventListener.NoOpShareEventListener(); //So that we never have NPEs :)
    public EmptyMessageMarker textStyle = new EmptyMessageMarker.NoOpMarker();
    private Value<Float> scaleFactor;
    /**
     * Read once in the constructor from the chat_new_bubble_enabled flag; it switches both the
     * holder classes in createItemHolder and the rule in areMessagesGroupable.
     */
    private boolean newBubbleEnabled;
    private StringActionListener bubbleStyle = new StringActionListener.NoOpActionListener();
    /**
     * Receives change callbacks from messageHistory and turns them into RecyclerView
     * notifications. Rows whose state is Deleted or Recalled are skipped when looking for
     * neighbours, because isValidPosition also skips them when deciding merges.
     */
    private final ItemListener itemListener = new ItemListener() {

        // Scans backwards from index - 1 and returns the first position whose state is neither
        // Deleted nor Recalled, or -1 when there is none. Example: index 5 with rows 4 and 3
        // deleted and row 2 plain returns 2.
        private int findPreviousVisibleIndex(int index) {
            for (int i = index - 1; i >= 0; i--) {
                MessageState previousState = messageHistory.get(i).state;
                if (previousState != MessageState.Deleted && previousState != MessageState.Recalled) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public final void onItemsInserted(int positionStart, int itemCount) {
            // An earlier incoming row flagged mergeAfter may need its bubble redrawn now that rows
            // follow it. That row, the nearest visible one above the inserted range, is refreshed.
            if (positionStart > 0) {
                int previousPosition = findPreviousVisibleIndex(positionStart);
                if (previousPosition != -1) {
                    DecoratedGroupChat previous = isValidPosition(previousPosition);
                    if (previous.groupChat.incoming && previous.mergeAfter) {
                        notifyItemChanged(previousPosition);
                    }
                }
            }
            // The inserted range is reported after the neighbour refresh above, and the scroll
            // checks below then compare against the grown item count.
            notifyItemRangeInserted(positionStart, itemCount);
            int position = getItemCount();
            try {
                // position becomes the last adapter index, the scroll target in both branches.
                position = position - 1;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Smooth scrolls to the end only when auto-scroll is on and the last visible row
                // was the one just before the insert, the old bottom. Example: positionStart 10,
                // itemCount 2 and last visible 9 give a smooth scroll to 11.
                if (autoScroll && layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == positionStart - 1) {
                    recyclerView.smoothScrollToPosition(position);
                } else if (positionStart + itemCount == getItemCount()) {
                    for (int i = positionStart; i < positionStart + itemCount; i++) {
                        GroupMessage message = messageHistory.get(i);
                        if (message.visibility == TriState.YES && !message.incoming) {
                            recyclerView.scrollToPosition(position);
                            return;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // This log is skipped when the outgoing-message scroll returns early.
            Logger.debug("onItemsInserted(fromPosition " + positionStart
                       + ", itemCount " + itemCount + ")");
        }

        @Override
        public final void onItemsRemoved(int positionStart, int itemCount) {
            // Only the removed range is reported; unlike insert and change, no neighbouring row is
            // refreshed here.
            notifyItemRangeRemoved(positionStart, itemCount);
            Logger.debug("onItemsRemoved(fromPosition " + positionStart
                       + ", itemCount " + itemCount + ")");
        }

        @Override
        public final void onItemsChanged(int positionStart, int itemCount) {
            // The refreshed range is widened to take in the nearest visible row before
            // positionStart and the nearest visible row after it, since their merge flags depend
            // on the changed row. With positionStart 0 the range starts at 0 with count 1.
            int start = positionStart;
            int count = 1;
            //Check if previous message needs to be updated
            if (positionStart > 0) {
                start = findPreviousVisibleIndex(positionStart);
                if (start == -1) {
                    start = positionStart;
                }
                // Example: positionStart 5 with nearest visible row 3 gives start 3 and count 3,
                // rows 3 to 5.
                count = positionStart + 1 - start;
            }
            //Check if last visible item updated
            if (positionStart + 1 < getItemCount()) {
                int nextPosition = -1;
                // messageHistory.size equals getItemCount(), so this scan covers every later row.
                for (int i = positionStart + 1; i < messageHistory.size; i++) {
                    MessageState state = messageHistory.get(i).state;
                    if (state != MessageState.Deleted && state != MessageState.Recalled) {
                        nextPosition = i;
                        break;
                    }
                }
                if (nextPosition != -1) {
                    // Continuing the example, a next visible row at 7 makes count 7 - 3 + 1 = 5,
                    // rows 3 to 7. When no visible row follows, the range ends at positionStart.
                    count = nextPosition - start + 1;
                }
            }
            final int startFinal = start;
            final int countFinal = count;
            // The notification is posted to the main thread's queue instead of being sent at once,
            // so it runs later on the UI thread; the log and scroll checks below run before it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    notifyItemRangeChanged(startFinal, countFinal);
                }
            });
            Logger.debug("onItemsChanged(fromPosition " + start
                       + ", itemCount " + count + ")");
            int position = getItemCount();
            position = position - 1;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Same scroll rules as for inserts, but for the single row at positionStart: smooth
            // scroll when the row before it was the last visible one, or jump to the end when the
            // changed row is the last one and is a visible outgoing message.
            if (autoScroll && layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() == positionStart - 1) {
                recyclerView.smoothScrollToPosition(position);
            } else if (positionStart + 1 == getItemCount()) {
                // The loop body runs once, for the changed row only.
                for (int i = positionStart; i < positionStart + 1; i++) {
                    GroupMessage message = messageHistory.get(i);
                    if (message.visibility == TriState.YES && !message.incoming) {
                        recyclerView.scrollToPosition(position);
                        return;
                    }
                }
            }
        }

        @Override
        public final void onReset() {
            // A reset rebinds every row and then jumps to the last message; an empty list skips
            // the scroll.
            notifyDataSetChanged();
            if (getItemCount() > 0) {
                recyclerView.scrollToPosition(getItemCount() - 1);
            }
            Logger.debug("onDataSetChanged()");
        }
    };
    /** Differentiate between all the normal types of views we could have. */
    public enum ItemViewType {
        /**
         * The ordinal of each constant is the int view type: getItemViewType returns ordinal() and
         * createItemHolder indexes values(), so both sides agree as long as they share this one
         * order.
         */
        ITEM_VIEW_TYPE_UPDATES_INCOMING,
        ITEM_VIEW_TYPE_UPDATES_OUTGOING,
        ITEM_VIEW_TYPE_PICTURE_CAPTION_CHANGE_INCOMING,
        ITEM_VIEW_TYPE_PICTURE_CAPTION_CHANGE_OUTGOING,
        ITEM_VIEW_TYPE_PICTURE_COMMENT_POST_INCOMING,
        ITEM_VIEW_TYPE_PICTURE_COMMENT_POST_OUTGOING,
        ITEM_VIEW_TYPE_PICTURE_LIKE_INCOMING,
        ITEM_VIEW_TYPE_PICTURE_LIKE_OUTGOING,
        ITEM_VIEW_TYPE_TEXT_OUTGOING,
        ITEM_VIEW_TYPE_TEXT_INCOMING,
        ITEM_VIEW_TYPE_STICKER_OUTGOING,
        ITEM_VIEW_TYPE_STICKER_INCOMING,
        ITEM_VIEW_TYPE_PHOTO_OUTGOING,
        ITEM_VIEW_TYPE_PHOTO_INCOMING,
        ITEM_VIEW_TYPE_QUOTE_OUTGOING,
        ITEM_VIEW_TYPE_QUOTE_INCOMING,
        ITEM_VIEW_TYPE_UPDATES_TEXT_MESSAGE,
        ITEM_VIEW_TYPE_SYSTEM_MESSAGE,
        ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE,
        ITEM_VIEW_TYPE_DATA_DELETED,
        ITEM_VIEW_TYPE_VIDEO_INCOMING,
        ITEM_VIEW_TYPE_VIDEO_OUTGOING,
        ITEM_VIEW_TYPE_LIST_COMMENT_INCOMING,
        ITEM_VIEW_TYPE_LIST_COMMENT_OUTGOING,
        ITEM_VIEW_TYPE_CALENDAR_INCOMING,
        ITEM_VIEW_TYPE_CALENDAR_OUTGOING,
        ITEM_VIEW_TYPE_LIST_ITEM_INCOMING,
        ITEM_VIEW_TYPE_LIST_ITEM_OUTGOING,
        ITEM_VIEW_TYPE_ASSET_IMAGE_INCOMING,
        ITEM_VIEW_TYPE_ASSET_IMAGE_OUTGOING,
    }

    /**
     * Listener for stickers click events.
     */
    public StickerMessageHolder.OnStickerClickListener stickerClickListener = null;

    /**
     * Sets the listener handed to the video view holders; null resets it to a no-op.
     * @param listener - implementation of {@link StringActionListener}
     */
    public final void setBubbleStyle(StringActionListener listener) {
        bubbleStyle = listener == null ? new StringActionListener.NoOpActionListener() : listener;
    }


    /**
     * Create a new adapter for the given group.
     * @param activity of this adapter
     * @param listView of this adapter
     * @param groupId URI of the group whose last path segment is used to build message keys
     * @param displayName of the group
     * @param flags flags used for style configuration
     */
    public GroupMessageAdapter(Activity activity, BbmBubbleListView listView, String groupId,
                               String displayName, SafeValidator flags) {
        super(activity, listView);
        this.activity = activity;
        this.displayName = displayName;
        this.groupId = groupId;
        // Incoming bubbles take their style from this provider, looked up by sender URI in
        // isValidPosition.
        styleProvider = Alaskaki.getAppModel().getBubbleStyleProvider();
        final String segment = ConversationText.lastPathSegment(groupId);
        // Wraps the shared groupMessage list from the global cache; each sequence id maps to a key
        // built from the group's last path segment, so only this group's messages are addressed.
        // Example: sequence id 42 becomes buildMessageKey(segment, 42).
        messageHistory = new FilteredItemList<GroupMessage>((ElementList) Alaskaki.getUiModels()
                .globalCache
                .createList(new EntityKey("groupMessage"), GroupMessage.class)
                .get()) {
            @Override
            public final String getKey(long sequenceId) {
                return BbmdsModel.buildMessageKey(segment, sequenceId);
            }
       };
       // The listener is set before monitor.start() so that changes from the range loaded by the
       // monitor can reach itemListener. monitor is a field initializer and already exists here,
       // and start() runs only after groupId and messageHistory, which evaluate reads, have been
       // assigned.
       messageHistory.setListener(itemListener);
       monitor.start();

        thumbnailLoader = new ImageFetcher(activity, -1);
        avatarLoader = GroupUtils.createAvatarRequest(activity);

        // Sets the thumbnail fetcher's memory-cache size percent to 0.25; avatarLoader does not
        // receive this config.
        ImageCache.Config config = new ImageCache.Config();
        config.setMemCacheSizePercent(0.25f);
        thumbnailLoader.setCacheParams(config);
        // Taken from the list view and passed into each DecoratedGroupChat.
        scaleFactor = listView.getScaleFactor();
        // Enables the smooth-scroll-to-bottom branches in itemListener.
        autoScroll = true;
        newBubbleEnabled = flags.isValid("chat_new_bubble_enabled");
        groupingEnabled = false;
    }

    /** Loads the synced message range of the group chat into the history list. */
    public final ObservableMonitor monitor = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            Chat chat = Alaskaki.getUiModels().getGroupConversation(groupId);
            if (chat.exists == TriState.YES) {
                // Example: lastMessageId "120" and count 20 give a start of 101, so the range
                // 101..120 is loaded. A lastMessageId that is not a decimal long makes parseLong
                // throw NumberFormatException. Nothing is loaded until the conversation exists.
                long sequenceId = Long.parseLong(chat.lastMessageId);
                int count = (int) chat.numMessages;
                long requiredHistoryStart = sequenceId - count + 1L;
                messageHistory.loadRange(requiredHistoryStart, count);
            }
        }
    };

    /**
     * Sets the {@link ShareEventListener} handed to the asset image holders; null resets it to a
     * no-op.
     * @param actionListener - {@link ShareEventListener}
     */
    public final void setActionListener(ShareEventListener actionListener) {
        this.actionListener = actionListener != null ? actionListener : new ShareEventListener.NoOpShareEventListener();
    }

    private static boolean isRecalled(GroupMessage message) {
        return message.state == MessageState.Recalled;
    }

    /**
     * Decides whether two neighbouring visible messages share a bubble group; isValidPosition
     * applies it to the previous and to the next neighbour, always passing the current message
     * first.
     */
    private boolean areMessagesGroupable(GroupMessage first, GroupMessage second) {
        boolean groupingPossible = true;
        MessageType firstType = first.type;
        MessageType secondType = second.type;
        // New-bubble rule: any types may group except update-text rows, stickers and system
        // messages, provided sender URI (ignoring case) and direction match; timestamps and
        // Deleted or Recalled state are not checked here.
        if (newBubbleEnabled) {
            if (updateTextViewTypes.contains(getViewType(first))
                    || updateTextViewTypes.contains(getViewType(second))
                    || ignoredMessageTypes.contains(first.type)
                    || ignoredMessageTypes.contains(second.type)) {
                groupingPossible = false; //no grouping of updates text
            } else if (!first.senderUri.equalsIgnoreCase(second.senderUri)
                    || first.incoming != second.incoming) {
                groupingPossible = false; //don't group for different senders or directions
            }
        } else {
            // Legacy rule: both must be Text, neither may be Deleted or Recalled, and the sender
            // (ignoring case), direction and time must match.
            if (firstType != secondType || isRecalled(first) || isRecalled(second)
                    || first.state == MessageState.Deleted
                    || second.state == MessageState.Deleted
                    || (firstType == MessageType.Text) == false) {
                groupingPossible = false; // group only text messages of the same type
            } else if (!first.senderUri.equalsIgnoreCase(second.senderUri)) {
                groupingPossible = false; // don't group for different sender
            } else if (first.incoming != second.incoming) {
                groupingPossible = false; // don't group for different message direction
            } else if (Math.abs(first.timestamp - second.timestamp) >= 300) {
                groupingPossible = false; // don't group messages too far apart in time
            }
        }
        return groupingPossible;
    }

    /**
     * Checks run in order: visibility MAYBE wins over deletion, Deleted or Recalled wins over
     * type, then the message type and, for updates, the update type choose the constant, split by
     * direction where the enum has a pair.
     */
    private ItemViewType getViewType(GroupMessage message) {
        ItemViewType holderClass = null;
        if (message.visibility == TriState.MAYBE) {
            holderClass = ItemViewType.ITEM_VIEW_TYPE_DATA_NOT_AVAILABLE;
        } else if (message.state == MessageState.Deleted || isRecalled(message)) {
            holderClass = ItemViewType.ITEM_VIEW_TYPE_DATA_DELETED;
        } else {
            switch (message.type) {
                case Update:
                    // Update messages are classified by the update type of the snapshot GroupUtils
                    // builds from the message.
                    ActivityUpdate update = GroupUtils.buildUpdateSnapshot(message);
                    switch (update.updateType) {
                        // Without new bubbles, ListCommentPost, PictureLike and PictureCommentPost
                        // fall through the cases below to the generic update pair; with new
                        // bubbles each one breaks with its own pair.
                        case ListCommentPost:
                            if (newBubbleEnabled) {
                                holderClass = message.incoming
                                        ? ItemViewType.ITEM_VIEW_TYPE_LIST_COMMENT_INCOMING
                                        : ItemViewType.ITEM_VIEW_TYPE_LIST_COMMENT_OUTGOING;
                                break;
                            }
                        case PictureLike:
                            if (newBubbleEnabled) {
                                holderClass = message.incoming
                                            ? ItemViewType.ITEM_VIEW_TYPE_PICTURE_LIKE_INCOMING
                                            : ItemViewType.ITEM_VIEW_TYPE_PICTURE_LIKE_OUTGOING;
                                break;
                            }
                        case PictureCommentPost:
                            if (newBubbleEnabled) {
                                holderClass = message.incoming
                                  ? ItemViewType.ITEM_VIEW_TYPE_PICTURE_COMMENT_POST_INCOMING
                                  : ItemViewType.ITEM_VIEW_TYPE_PICTURE_COMMENT_POST_OUTGOING;
                                break;
                            }
                            holderClass = message.incoming
                                    ? ItemViewType.ITEM_VIEW_TYPE_UPDATES_INCOMING
                                    : ItemViewType.ITEM_VIEW_TYPE_UPDATES_OUTGOING;
                            break;
                        case PicturePost:
                            holderClass = message.incoming
                                    ? ItemViewType.ITEM_VIEW_TYPE_PHOTO_INCOMING
                                    : ItemViewType.ITEM_VIEW_TYPE_PHOTO_OUTGOING;
                            break;
                        case CalendarEventNew:
                            holderClass = message.incoming
                                    ? ItemViewType.ITEM_VIEW_TYPE_CALENDAR_INCOMING
                                    : ItemViewType.ITEM_VIEW_TYPE_CALENDAR_OUTGOING;
                            break;
                        case ListItemNew:
                            holderClass = message.incoming
                                    ? ItemViewType.ITEM_VIEW_TYPE_LIST_ITEM_INCOMING
                                    : ItemViewType.ITEM_VIEW_TYPE_LIST_ITEM_OUTGOING;
                            break;
                        // Membership and change events all map to one log-style row type with no
                        // direction.
                        case MemberJoin:
                        case MemberLeft:
                        case CalendarEventChange:
                        case ListItemChange:
                        case ListItemCompleted:
                        case ListItemDeleted:
                            holderClass = ItemViewType.ITEM_VIEW_TYPE_UPDATES_TEXT_MESSAGE;
                            break;
                        default:
                            holderClass = message.incoming
                                    ? ItemViewType.ITEM_VIEW_TYPE_UPDATES_INCOMING
                                    : ItemViewType.ITEM_VIEW_TYPE_UPDATES_OUTGOING;
                            break;
                    }
                    break;
                case System:
                    holderClass = ItemViewType.ITEM_VIEW_TYPE_SYSTEM_MESSAGE;
                    break;
                case Sticker:
                    holderClass = (message.incoming ? ItemViewType.ITEM_VIEW_TYPE_STICKER_INCOMING
                            : ItemViewType.ITEM_VIEW_TYPE_STICKER_OUTGOING);
                    break;
                case Photo:
                    holderClass = message.incoming
                            ? ItemViewType.ITEM_VIEW_TYPE_PHOTO_INCOMING
                            : ItemViewType.ITEM_VIEW_TYPE_PHOTO_OUTGOING;
                    break;
                case Video:
                    holderClass = message.incoming
                            ? ItemViewType.ITEM_VIEW_TYPE_VIDEO_INCOMING
                            : ItemViewType.ITEM_VIEW_TYPE_VIDEO_OUTGOING;
                    break;
                case Quote:
                    holderClass = message.incoming
                            ? ItemViewType.ITEM_VIEW_TYPE_QUOTE_INCOMING
                            : ItemViewType.ITEM_VIEW_TYPE_QUOTE_OUTGOING;
                    break;
                case AssetImage:
                    holderClass = message.incoming
                            ? ItemViewType.ITEM_VIEW_TYPE_ASSET_IMAGE_INCOMING
                            : ItemViewType.ITEM_VIEW_TYPE_ASSET_IMAGE_OUTGOING;
                    break;
                // Any other message type, Text included, is shown as a text row.
                default:
                    holderClass = (message.incoming ? ItemViewType.ITEM_VIEW_TYPE_TEXT_INCOMING
                            : ItemViewType.ITEM_VIEW_TYPE_TEXT_OUTGOING);
                    break;
            }
        }
        return holderClass;
    }

    /**
     * Turns message at given position to a {@link DecoratedGroupChat}.
     * @param position of a message
     * @return message decorated for UI model
     */
    public final DecoratedGroupChat isValidPosition(int position) {
        // Finds the nearest earlier and later messages that are neither Deleted nor Recalled, asks
        // areMessagesGroupable about each and attaches the bubble style. The scans and the new
        // object are repeated on every call, including each getItem.
        GroupMessage message = messageHistory.get(position);
        GroupMessage previousChat = null;

        //Find the previous "real" message
        for (int i = position - 1; i >= 0; i--) {
            GroupMessage other = messageHistory.get(i);
            if (other.state != MessageState.Deleted && other.state != MessageState.Recalled) {
                previousChat = other;
                break;
            }
        }

        // previousChat can only be non-null when position > 0, so the first row never merges with
        // a previous one.
        boolean mergeWithPrevious = position > 0 && previousChat != null
                && areMessagesGroupable(message, previousChat);

        boolean mergeWithNext = false;

        // The last row never merges forward. A next message whose visibility is not YES also
        // blocks forward merging, while the previous message is not checked for visibility.
        if (position < messageHistory.size - 1) {
            GroupMessage nextChat = null;

            //Find the next "real" message
            for (int i = position + 1; i < messageHistory.size; i++) {
                GroupMessage other = messageHistory.get(i);
                if (other.state != MessageState.Deleted && other.state != MessageState.Recalled) {
                    nextChat = other;
                    break;
                }
            }

            if (nextChat != null && nextChat.visibility == TriState.YES) {
                mergeWithNext = areMessagesGroupable(message, nextChat);
            }
        }

        // Incoming rows are styled per sender; every outgoing row uses the fixed OUTGOING style.
        BubbleStyle bubbleStyle = message.incoming
                ? styleProvider.styleFor(message.senderUri) : BubbleStyle.OUTGOING;
        boolean groupDividerBefore = false;
        if (groupingEnabled) {
            groupDividerBefore = MessageDateFormatter.isDifferentDay(message, previousChat);
        }

        return new DecoratedGroupChat(message, mergeWithPrevious, mergeWithNext, displayName,
                bubbleStyle, scaleFactor, groupDividerBefore);
    }

    @Override
    public final Object getItem(int position) {
        // Returns a freshly built decorated row on each call.
        return isValidPosition(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are the list's base id plus the position, so a row's id changes with its position.
        return messageHistory.baseId + position;
    }

    @Override
    public final int getItemCount() {
        return messageHistory.size;
    }

    @Override
    public final ItemBinder<DecoratedGroupChat> createItemHolder(ViewGroup parent,
                                                                 final int viewType) {
        // viewType is an ordinal returned by getItemViewType; a value outside the enum throws
        // ArrayIndexOutOfBoundsException.
        ItemViewType holderClass = ItemViewType.values()[viewType];
        boolean incoming = false;
        // Each incoming case sets incoming to true and falls through into the matching outgoing
        // case, so one constructor call serves both directions.
        switch (holderClass) {
            // Deleted or recalled rows get a spacer built with true; any type without a case, such
            // as DATA_NOT_AVAILABLE and SYSTEM-free leftovers like DATA_NOT_AVAILABLE, reaches the
            // spacer built with false at the end.
            case ITEM_VIEW_TYPE_DATA_DELETED:
                return new SpacerViewHolder<DecoratedGroupChat>(true);
            case ITEM_VIEW_TYPE_STICKER_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_STICKER_OUTGOING:
                if (newBubbleEnabled) {
                    Alaskaki.getInstance();
                    return new StickerViewHolder(activity, incoming,
                            Alaskaki.getDataModel(), avatarLoader);
                } else {
                    return new StickerMessageHolder(activity, incoming, stickerClickListener);
                }
            case ITEM_VIEW_TYPE_TEXT_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_TEXT_OUTGOING:
                if (newBubbleEnabled) {
                    return new TextViewHolder(activity, incoming, avatarLoader);
                } else {
                    return new TextMessageHolder(incoming, avatarLoader);
                }
            case ITEM_VIEW_TYPE_UPDATES_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_UPDATES_OUTGOING:
                if (newBubbleEnabled) {
                    return new GroupUpdateViewHolder(activity, incoming, thumbnailLoader);
                } else {
                    return new UpdateMessageHolder(context, incoming, thumbnailLoader, avatarLoader);
                }
            case ITEM_VIEW_TYPE_LIST_COMMENT_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_LIST_COMMENT_OUTGOING:
                if (newBubbleEnabled) {
                    return new GroupListCommentHolder(activity, incoming, thumbnailLoader);
                } else {
                    return new UpdateMessageHolder(context, incoming, thumbnailLoader, avatarLoader);
                }
            // Picture comment and picture like rows use the same holder whatever the flag;
            // getViewType only produces these types when new bubbles are on.
            case ITEM_VIEW_TYPE_PICTURE_COMMENT_POST_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_PICTURE_COMMENT_POST_OUTGOING:
                return new GroupPictureUpdateHolder(activity, incoming, thumbnailLoader);
            case ITEM_VIEW_TYPE_PICTURE_LIKE_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_PICTURE_LIKE_OUTGOING:
                return new GroupPictureUpdateHolder(activity, incoming, thumbnailLoader);
            case ITEM_VIEW_TYPE_PHOTO_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_PHOTO_OUTGOING:
                if (newBubbleEnabled) {
                    return new NewGroupPictureHolder(activity, incoming, avatarLoader);
                } else {
                    return new GroupPictureItem(activity, incoming, avatarLoader);
                }
            case ITEM_VIEW_TYPE_CALENDAR_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_CALENDAR_OUTGOING:
                if (newBubbleEnabled) {
                    return new GroupEventHolder(activity, incoming, thumbnailLoader);
                } else {
                    return new UpdateMessageHolder(context, incoming, thumbnailLoader, avatarLoader);
                }
            case ITEM_VIEW_TYPE_LIST_ITEM_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_LIST_ITEM_OUTGOING:
                if (newBubbleEnabled) {
                    return new GroupListItemHolder(activity, incoming, thumbnailLoader);
                } else {
                    return new UpdateMessageHolder(context, incoming, thumbnailLoader, avatarLoader);
                }
            case ITEM_VIEW_TYPE_UPDATES_TEXT_MESSAGE:
                if (newBubbleEnabled) {
                    return new GroupLogHolder(activity);
                } else {
                    return new UpdateChangeMessageHolder(activity);
                }
            case ITEM_VIEW_TYPE_QUOTE_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_QUOTE_OUTGOING:
                if (newBubbleEnabled) {
                    return new ContextViewHolder(activity, incoming, avatarLoader);
                } else {
                    return new MessageWithContextHolder(incoming, avatarLoader);
                }
            case ITEM_VIEW_TYPE_SYSTEM_MESSAGE:
                return new SystemMessageHolder(activity);
            case ITEM_VIEW_TYPE_VIDEO_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_VIDEO_OUTGOING:
                if (newBubbleEnabled) {
                    return new VideoChatViewHolder(activity, incoming, thumbnailLoader, bubbleStyle);
                } else {
                    // Legacy video rows pick a different holder class per direction instead of
                    // passing an incoming flag.
                    return (incoming)
                            ? new PlainGroupVideoHolder(activity, thumbnailLoader, bubbleStyle)
                            : new ThumbnailGroupVideoHolder(activity, thumbnailLoader, bubbleStyle);
                }
            case ITEM_VIEW_TYPE_ASSET_IMAGE_INCOMING:
                incoming = true;
            case ITEM_VIEW_TYPE_ASSET_IMAGE_OUTGOING:
                // Asset image rows receive the listener from setActionListener, which substitutes
                // a no-op for null, as does the field's default.
                return new GroupAssetImageHolder(activity, Alaskaki.getUiModels(), incoming,
                                        actionListener, thumbnailLoader);
            default:
                break;
        }
        return new SpacerViewHolder<DecoratedGroupChat>(false);
    }

    @Override
    public final int getItemViewType(int position) {
        // Recomputed from the message on every call, so a state or visibility change at a position
        // can change its view type and holder class.
        return getViewType(messageHistory.get(position)).ordinal();
    }
}
