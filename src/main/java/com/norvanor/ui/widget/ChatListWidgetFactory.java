/*
 * Supplies the rows of the chat list app widget by merging the data model's active conversations
 * with the group store's group chats. createDataSource ranks both kinds by a shared sort key,
 * keeps at most 12 and wraps each one as a ConversationListItem. The base class then calls
 * populateView on each item to fill a row layout, and getKey to get its stable id. populateView
 * reads the data model through getPendingFlag, which also caches it in appState for the call-state
 * block. isBusy and the data source test the same two isLoaded() conditions, and while either one
 * holds no rows are built.
 */
package com.norvanor.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.ui.activities.ConversationListItem;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public final class ChatListWidgetFactory extends AbstractListWidgetFactory<ConversationListItem, String> {
    /**
     * Cached data model; it stays null until getPendingFlag first runs.
     */
    private BbmdsModel appState;
    private final Context context;
    private final int unreadIconRes = R.drawable.ic_item_message_unread;
    private final int readIconRes = R.drawable.ic_item_message_read;
    private final int draftIconRes = R.drawable.ic_item_message_draft;
    private final int pingIconRes = R.drawable.ic_item_message_ping;
    private final int fileIconRes = R.drawable.ic_item_message_file;
    private final int sentIconRes = R.drawable.ic_item_message_sent;
    private final int deliveredIconRes = R.drawable.ic_item_message_delivered;
    private final int failIconRes = R.drawable.ic_item_message_fail;
    private final int clockIconRes = R.drawable.ic_item_message_clock;
    private final int readSmallIconRes = R.drawable.ic_item_message_r;
    private final int availableIconRes = R.drawable.ic_item_message_available;
    private final int broadcastReadIconRes = R.drawable.ic_item_message_broadcast_read;
    private final int broadcastUnreadIconRes = R.drawable.ic_item_message_broadcast_unread;
    private final int sendingIconRes = R.drawable.ic_item_message_sending;

    @Override
    protected final String getKey(ConversationListItem conversationListItem) {
        // Group chats are keyed by their group URI followed by their chat URI, so "g1" and "c2"
        // give "g1c2"; other items use the conversation URI. These keys decide which rows keep
        // their ids across rebuilds.
        return conversationListItem.isGroup.booleanValue() ? conversationListItem.contact.groupUri + conversationListItem.contact.uri : conversationListItem.conversation.conversationUri;
    }

    @Override
    protected final void populateView(RemoteViews views, ConversationListItem item) throws ObservableException {
        // Every row starts from the same defaults: date shown, normal title shown, bold title and
        // call icon hidden, and secondary text color. The
        // branches below only override these.
        BbmdsModel model = getPendingFlag();
        views.setViewVisibility(R.id.chat_date, View.VISIBLE);
        views.setViewVisibility(R.id.chat_title_normal, View.VISIBLE);
        views.setViewVisibility(R.id.chat_title_bold, View.GONE);
        views.setViewVisibility(R.id.is_in_call_widget_icon, View.GONE);
        views.setTextColor(R.id.chat_message, this.context.getResources().getColor(R.color.brightstyle_secondaryTextColor));
        // The host merges the fill-in intent into the collection's pending intent template, so a
        // tap carries either the group chat and group URIs or the conversation URI.
        Intent fillInIntent = new Intent();
        if (item.isGroup) {
            fillInIntent.putExtra("groupConversationUri", item.contact.uri);
            fillInIntent.putExtra("groupUri", item.contact.groupUri);
        } else {
            fillInIntent.putExtra("conversation_uri", item.conversation.conversationUri);
        }
        views.setOnClickFillInIntent(R.id.view_appwidget_chat_row, fillInIntent);
        if (!item.isGroup) {
            ChatConversation conversation = item.conversation;
            List<String> participants = conversation.participants;
            boolean hasSubject;
            if (!StringUtils.isEmpty(conversation.subject)) {
                hasSubject = true;
            } else {
                hasSubject = false;
            }
            // Looked up by the last path segment of the conversation URI and by lastMessageId; the
            // text, icon and date steps below all read it, so they depend on this lookup returning
            // a message.
            Message lastMessage = model.getMessage(ConversationText.lastPathSegment(conversation.conversationUri), conversation.lastMessageId);
            StringBuilder title = new StringBuilder();
            if (hasSubject) {
                title.append(conversation.subject);
            } else {
                // Without a subject, the title joins the participants' display names with ", " and
                // skips the separator before an empty name: names "A", "" and "B" give "A, B".
                for (int i = 0; i < participants.size(); i++) {
                    String name = ConversationText.displayName(model.getUser(participants.get(i)));
                    if (i > 0 && !TextUtils.isEmpty(name)) {
                        title.append(", ");
                    }
                    title.append(name);
                }
            }
            Resources resources = this.context.getResources();
            // With no participants the grid shows only the default avatar, and the title falls
            // back to the empty-chat string unless there is a subject.
            if (participants.size() == 0) {
                setPhotoGrid(views, participants.size(), ImageUtil.getBitmapFromDrawable(this.context.getResources().getDrawable(R.drawable.default_avatar)), null, null, null);
                views.setTextViewText(R.id.chat_title_normal, hasSubject ? title.toString() : resources.getString(R.string.chats_empty_chat));
                views.setTextViewText(R.id.chat_title_bold, hasSubject ? title.toString() : resources.getString(R.string.chats_empty_chat));
            } else {
                Bitmap leftTop = null;
                Bitmap leftBottom = null;
                Bitmap rightTop = null;
                Bitmap rightBottom = null;
                // Avatars fill the grid clockwise: participant 0 goes at left-top, 1 at right-top,
                // 2 at right-bottom and 3 at left-bottom. Later participants are still fetched but
                // not shown, and a missing avatar leaves its slot null so that setPhotoGrid hides
                // it.
                for (int i = 0; i < participants.size(); i++) {
                    UserProfile user = model.getUser(participants.get(i));
                    Optional<Bitmap> avatar;
                    // The first slot of a group conversation shows the group's own avatar.
                    if (i == 0 && conversation.isGroup && !conversation.isConference) {
                        avatar = ImageUtil.loadPrimaryBitmapResult((DrawableHolder) model.getChannelAvatar(item.participant).get());
                    } else {
                        avatar = ImageUtil.loadPrimaryBitmapResult((DrawableHolder) model.getAvatar(user.uri, user.avatarHash).get());
                    }
                    if (avatar.isPresent()) {
                        if (i == 0) {
                            leftTop = avatar.get();
                        } else if (i == 1) {
                            rightTop = avatar.get();
                        } else if (i == 2) {
                            rightBottom = avatar.get();
                        } else if (i == 3) {
                            leftBottom = avatar.get();
                        }
                    }
                }
                // Argument order is leftTop, leftBottom, rightTop, rightBottom, matching
                // setPhotoGrid's leftTop, leftBottom, rightTop, rightBottom.
                setPhotoGrid(views, participants.size(), leftTop, leftBottom, rightTop, rightBottom);
                views.setTextViewText(R.id.chat_title_normal, title.toString());
                views.setTextViewText(R.id.chat_title_bold, title.toString());
            }
            // An inactive pinned conversation shows the writing-a-message string. Otherwise the
            // last message text is shown, in the alert color when the message is high priority and
            // not expired.
            if (!conversation.isActive) {
                if (item.isPinned) {
                    views.setTextViewText(R.id.chat_message, resources.getString(R.string.conversation_is_writing_a_message));
                } else {
                    if (lastMessage.type != Message.MessageType.Expired && lastMessage.priority == Message.Priority.High) {
                        views.setTextColor(R.id.chat_message, this.context.getResources().getColor(R.color.chat_bubble_alert_text_incoming));
                    }
                    views.setTextViewText(R.id.chat_message, ConversationText.getMessageText(this.context, model, lastMessage));
                }
            } else {
                if (lastMessage.type != Message.MessageType.Expired && lastMessage.priority == Message.Priority.High) {
                    views.setTextColor(R.id.chat_message, this.context.getResources().getColor(R.color.chat_bubble_alert_text_incoming));
                }
                views.setTextViewText(R.id.chat_message, ConversationText.getMessageText(this.context, model, lastMessage));
            }
            // A non-empty draft replaces whatever message text was set above, and it also selects
            // the draft icon below.
            String draft = conversation.draft.optString("message");
            if (!TextUtils.isEmpty(draft)) {
                views.setTextViewText(R.id.chat_message, draft);
            }
            int iconRes;
            // For an incoming last message with no draft, pings, call events and picture or file
            // transfers each get their own icon. Other types get the read or unread icon, in its
            // broadcast form for broadcasts, and a draft takes precedence over all of these. The
            // title stays bold while the message is unread.
            if (lastMessage.incoming) {
                iconRes = TextUtils.isEmpty(draft)
                        ? lastMessage.type == Message.MessageType.Ping ? this.pingIconRes
                        : lastMessage.type == Message.MessageType.CallEvent ? this.availableIconRes
                        : lastMessage.type != Message.MessageType.PictureTransfer && lastMessage.type != Message.MessageType.FileTransfer
                        ? lastMessage.status == Message.MessageStatus.Read ? lastMessage.type == Message.MessageType.Broadcast ? this.broadcastReadIconRes : this.readIconRes
                        : lastMessage.type == Message.MessageType.Broadcast ? this.broadcastUnreadIconRes : this.unreadIconRes : this.fileIconRes : this.draftIconRes;
                if (lastMessage.status != Message.MessageStatus.Read) {
                    views.setViewVisibility(R.id.chat_title_normal, View.GONE);
                    views.setViewVisibility(R.id.chat_title_bold, View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.chat_title_normal, View.VISIBLE);
                    views.setViewVisibility(R.id.chat_title_bold, View.GONE);
                }
            } else if (!TextUtils.isEmpty(draft)) {
                iconRes = this.draftIconRes;
            } else if (lastMessage.recallStatus != Message.RecallStatus.Recalled && lastMessage.type != Message.MessageType.CallEvent) {
                // For an outgoing message that is not recalled and not a call event, the icon
                // follows the delivery status. Read and delivered both use readIconRes while the
                // conversation is active, so a delivered message in an active chat shows
                // readIconRes rather than deliveredIconRes.
                if (lastMessage.status == Message.MessageStatus.Sending) {
                    iconRes = lastMessage.type == Message.MessageType.Broadcast ? this.broadcastUnreadIconRes
                            : lastMessage.type != Message.MessageType.PictureTransfer && lastMessage.type != Message.MessageType.FileTransfer ? this.sendingIconRes : this.fileIconRes;
                } else if (lastMessage.status == Message.MessageStatus.Sent) {
                    iconRes = this.sentIconRes;
                } else if (lastMessage.status == Message.MessageStatus.Read) {
                    iconRes = conversation.isActive ? this.readIconRes : this.readSmallIconRes;
                } else if (lastMessage.status == Message.MessageStatus.Delivered) {
                    iconRes = conversation.isActive ? this.readIconRes : this.deliveredIconRes;
                } else if (lastMessage.status == Message.MessageStatus.Failed) {
                    iconRes = this.failIconRes;
                } else if (lastMessage.status == Message.MessageStatus.Pending) {
                    iconRes = this.clockIconRes;
                } else {
                    iconRes = this.availableIconRes;
                }
            } else {
                // Recalled messages and outgoing call events get the available icon.
                iconRes = this.availableIconRes;
            }
            views.setImageViewResource(R.id.chat_message_icon, iconRes);
            // A timestamp of zero or less leaves the date blank.
            if (lastMessage.timestamp > 0L) {
                views.setTextViewText(R.id.chat_date, TimeFormatter.formatTimestamp(this.context, lastMessage.timestamp));
            } else {
                views.setTextViewText(R.id.chat_date, "");
            }
            // A one-to-one chat with an active or pending call shows the call state instead of the last message.
            if (!conversation.isActive && !conversation.isGroup && participants.size() == 1) {
                // appState has already been set by the getPendingFlag call at the top of this
                // method.
                UserProfile peer = this.appState.getUser(participants.get(0));
                MediaCallManager callManager = MediaCallManager.getInstance(this.context);
                boolean inCall = callManager.isConnectedToContact(peer);
                boolean pendingCall = callManager.isActiveCallWithContact(peer);
                if (inCall || pendingCall) {
                    int callState = callManager.getCallState();
                    String callStatus = callState == 2 ? this.context.getString(R.string.voicecall_status_calling)
                            : callState == 3 ? this.context.getString(R.string.voicecall_status_connecting)
                            : this.context.getString(R.string.bbm_voice_ongoing_call);
                    // These calls replace the message text, the icon and the date visibility set
                    // earlier, so this block has to stay after them.
                    views.setViewVisibility(R.id.is_in_call_widget_icon, View.VISIBLE);
                    views.setTextViewText(R.id.chat_message, callStatus);
                    views.setImageViewResource(R.id.chat_message_icon, this.availableIconRes);
                    views.setViewVisibility(R.id.chat_date, View.GONE);
                }
            }
        } else {
            Chat chat = item.contact;
            GroupStore groupStore = Alaskaki.getUiModels();
            GroupSettings group = groupStore.getGroup(chat.groupUri);
            Drawable icon = null;
            Resources resources = this.context.getResources();
            // A non-empty custom icon path is loaded from file. If that yields null, the stock
            // icon at index group.icon of group_icons is used instead.
            if (!group.customIcon.isEmpty()) {
                icon = ImageUtil.createDrawableFromFile(group.customIcon);
            }
            if (icon == null) {
                TypedArray groupIcons = resources.obtainTypedArray(R.array.group_icons);
                icon = groupIcons.getDrawable((int) group.icon);
                // The TypedArray is recycled once the drawable has been taken from it, as the
                // framework requires.
                groupIcons.recycle();
            }
            // A count of 1 with only leftTop set shows the icon alone, because setPhotoGrid then
            // hides the right column and the left-bottom slot.
            setPhotoGrid(views, 1, ImageUtil.getBitmapFromDrawable(icon), null, null, null);
            // A non-default chat is titled with both the group name and the chat subject through
            // the chats_group_chat_item_title format; the default chat uses the group name alone.
            if (!chat.groupDefault) {
                views.setTextViewText(R.id.chat_title_normal, resources.getString(R.string.chats_group_chat_item_title, group.name, chat.subject));
                views.setTextViewText(R.id.chat_title_bold, resources.getString(R.string.chats_group_chat_item_title, group.name, chat.subject));
            } else {
                views.setTextViewText(R.id.chat_title_normal, group.name);
                views.setTextViewText(R.id.chat_title_bold, group.name);
            }
            // A stored draft for the chat URI takes the place of the last message preview.
            String draft = groupStore.getSetting(chat.uri);
            if (!TextUtils.isEmpty(draft)) {
                views.setTextViewText(R.id.chat_message, draft);
            } else {
                // lastMessageId is parsed with Long.parseLong, so a value that is not a decimal
                // long throws NumberFormatException out of populateView.
                com.norvanor.group.GroupMessage lastMessage = Alaskaki.getUiModels()
                        .getGroupMessage(BbmdsModel.buildMessageKey(ConversationText.lastPathSegment(chat.uri), Long.parseLong(chat.lastMessageId)));
                views.setTextViewText(R.id.chat_message, GroupUtils.getMessageNotificationText(this.context, lastMessage, chat.latestMessage));
            }
            // Unread chats get the unread icon and the bold title; the others get the read icon
            // and the normal title.
            if (chat.unread) {
                views.setImageViewResource(R.id.chat_message_icon, this.unreadIconRes);
                views.setViewVisibility(R.id.chat_title_normal, View.GONE);
                views.setViewVisibility(R.id.chat_title_bold, View.VISIBLE);
            } else {
                views.setImageViewResource(R.id.chat_message_icon, this.readIconRes);
                views.setViewVisibility(R.id.chat_title_normal, View.VISIBLE);
                views.setViewVisibility(R.id.chat_title_bold, View.GONE);
            }
            if (chat.timestamp > 0L) {
                views.setTextViewText(R.id.chat_date, TimeFormatter.formatTimestamp(this.context, chat.timestamp));
            } else {
                views.setTextViewText(R.id.chat_date, "");
            }
        }
    }

    public ChatListWidgetFactory(Context context, int widgetId) {
        // context is assigned after super(); the base constructor does not call createDataSource
        // directly but defers it to a posted runnable.
        super(context, widgetId);
        this.context = context;
    }

    @Override
    protected final boolean isBusy() throws ObservableException {
        BbmdsModel tModel = Alaskaki.getDataModel();
        GroupStore uiModel = Alaskaki.getUiModels();
        // While either the group chat query or the conversation query reports isLoaded(), the base
        // class skips the rebuild.
        return uiModel.queryGroupConversations().isLoaded() || tModel.observeConversation().isLoaded();
    }

    @Override
    protected final Value<List<ConversationListItem>> createDataSource() {
        // Conversations take indices 0 to conversationSize - 1 of a shared index space and groups
        // take the indices after them, so sortKeys and the queue can hold both kinds.
        return new DerivedList<ConversationListItem>() {
            @Override
            protected final List<ConversationListItem> compute() throws ObservableException {
                BbmdsModel tModel = Alaskaki.getDataModel();
                Value<List<ChatConversation>> conversationsValue = tModel.getActiveChannels();
                GroupStore uiModel = Alaskaki.getUiModels();
                ObservableList groupsList = uiModel.queryGroupConversations();
                List<Chat> groups = (List) groupsList.get();
                List<ChatConversation> conversations = (List) conversationsValue.get();
                final List<ConversationListItem> result = new ArrayList(conversations.size() + groups.size());
                // Under the same condition that isBusy tests, an empty list is returned.
                if (groupsList.isLoaded() || tModel.observeConversation().isLoaded()) {
                    return result;
                }
                final int conversationSize = conversations.size();
                int groupSize = groups.size();
                final int total = conversationSize + groupSize;
                // When both lists are empty, the immutable empty list is returned.
                if (total == 0) {
                    return Collections.emptyList();
                }
                // Chats with the current call peer sort first, then highlighted chats without messages, then by time.
                final long[] sortKeys = new long[total];
                // getPeerUri may return null, and in that case no conversation gets the top key.
                String path = MediaCallManager.getInstance(ChatListWidgetFactory.this.context).getPeerUri();
                for (int i = 0; i < conversationSize; i++) {
                    ChatConversation record = (ChatConversation) conversations.get(i);
                    // Only an inactive non-group conversation whose first participant equals the
                    // call peer URI gets Long.MAX_VALUE.
                    if (path != null && !record.isGroup && !record.isActive && record.participants != null && record.participants.size() > 0 && path.equals(record.participants.get(0))) {
                        sortKeys[i] = Long.MAX_VALUE;
                    } else if (record.isNew && record.lastMessageId == 0) {
                        // One below Long.MAX_VALUE, which is above any real timestamp but below
                        // the call peer's chat.
                        sortKeys[i] = 9223372036854775806L;
                    } else {
                        sortKeys[i] = ((ChatConversation) conversations.get(i)).timestamp;
                    }
                }
                for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                    sortKeys[conversationSize + groupIndex] = ((Chat) groups.get(groupIndex)).timestamp;
                }
                // The comparator reads the keys of r and l in swapped order, so the head of the
                // queue is the largest key. Example: with key 5 at index 0 and key 9 at index 1,
                // compare(0, 1) returns 1, so index 1 is removed first.
                PriorityQueue<Integer> queue = new PriorityQueue(total, new Comparator<Integer>() {
                    @Override
                    public final int compare(Integer l, Integer r) {
                        long lts = sortKeys[r.intValue()];
                        long rts = sortKeys[l.intValue()];
                        if (lts > rts) {
                            return 1;
                        }
                        return rts > lts ? -1 : 0;
                    }
                });
                // Every conversation is queued, while a group is queued only when its timestamp is
                // positive.
                for (int index = 0; index < conversationSize; index++) {
                    queue.add(Integer.valueOf(index));
                }
                for (int index = conversationSize; index < total; index++) {
                    if (sortKeys[index] > 0) {
                        queue.add(Integer.valueOf(index));
                    }
                }
                List<ConversationListItem> selected = new ArrayList();
                // At most 12 rows are taken, largest key first; PriorityQueue gives ties in no set
                // order.
                for (int j = 0; j < 12 && !queue.isEmpty(); j++) {
                    int index = queue.remove().intValue();
                    if (index < conversationSize) {
                        ChatConversation conversationEntry = (ChatConversation) conversations.get(index);
                        // Typing is looked up by the first participant's URI joined to the
                        // conversation URI with "|"; only TriState.YES counts as typing.
                        String typingUri = conversationEntry.participants == null ? null : conversationEntry.participants.size() > 0 ? (String) conversationEntry.participants.get(0) : null;
                        boolean isTyping = false;
                        if (typingUri == null || ChatListWidgetFactory.this.getPendingFlag().getTypingUserUri(typingUri + "|" + conversationEntry.conversationUri) != TriState.YES) {
                            isTyping = false;
                        } else {
                            isTyping = true;
                        }
                        if (conversationEntry.isGroup) {
                            // Group conversations also carry the channel that the data model
                            // returns for channelUri.
                            selected.add(new ConversationListItem(conversationEntry, ChatListWidgetFactory.this.getPendingFlag().getChannel(conversationEntry.channelUri), isTyping));
                        } else {
                            selected.add(new ConversationListItem(conversationEntry, isTyping));
                        }
                    } else {
                        // Subtracting conversationSize maps the shared index back to a position in
                        // the groups list.
                        selected.add(new ConversationListItem((Chat) groups.get(index - conversationSize)));
                    }
                }
                return selected;
            }
        };
    }

    private BbmdsModel getPendingFlag() {
        // Fetches the data model on first use and caches it in appState; populateView and compute
        // both go through this method.
        if (this.appState == null) {
            this.appState = Alaskaki.getDataModel();
        }
        return this.appState;
    }

    @Override
    public final RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        // One type, because every row comes from the same layout in createRowView.
        return 1;
    }

    @Override
    protected final RemoteViews createRowView() {
        return new RemoteViews(this.context.getPackageName(), R.layout.view_appwidget_chat_row);
    }

    private static void setPhotoGrid(RemoteViews views, int participantCount, Bitmap leftTop, Bitmap leftBottom, Bitmap rightTop, Bitmap rightBottom) {
        // Lays out up to four avatars in two columns. Each slot is hidden when its bitmap is null,
        // and each column container is hidden when both of its slots are. Above four participants
        // a count replaces the right-bottom slot and keeps the right column visible, so 6
        // participants with three avatars show left-top, right-top and the text "6". Bitmaps are
        // set even when null, which replaces any earlier image in that slot.
        boolean leftColumnEmpty;
        boolean rightColumnEmpty = false;
        int rightColumnVisibility = View.VISIBLE;
        views.setViewVisibility(R.id.chat_photo_left_top, leftTop == null ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.chat_photo_left_bottom, leftBottom == null ? View.GONE : View.VISIBLE);
        if (leftTop == null && leftBottom == null) {
            leftColumnEmpty = true;
        } else {
            leftColumnEmpty = false;
        }
        views.setViewVisibility(R.id.chat_photo_container_left, leftColumnEmpty ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.chat_photo_right_top, rightTop == null ? View.GONE : View.VISIBLE);
        if (participantCount > 4) {
            views.setViewVisibility(R.id.chat_photo_right_bottom, View.GONE);
            views.setViewVisibility(R.id.chat_photo_participants, View.VISIBLE);
            views.setTextViewText(R.id.chat_photo_participants, Integer.toString(participantCount));
        } else {
            views.setViewVisibility(R.id.chat_photo_participants, View.GONE);
            views.setViewVisibility(R.id.chat_photo_right_bottom, rightBottom == null ? View.GONE : View.VISIBLE);
        }
        if (rightTop == null && rightBottom == null && participantCount <= 4) {
            rightColumnEmpty = true;
        }
        if (rightColumnEmpty) {
            rightColumnVisibility = View.GONE;
        }
        views.setViewVisibility(R.id.chat_photo_container_right, rightColumnVisibility);
        views.setImageViewBitmap(R.id.chat_photo_left_top, leftTop);
        views.setImageViewBitmap(R.id.chat_photo_left_bottom, leftBottom);
        views.setImageViewBitmap(R.id.chat_photo_right_top, rightTop);
        views.setImageViewBitmap(R.id.chat_photo_right_bottom, rightBottom);
    }
}
