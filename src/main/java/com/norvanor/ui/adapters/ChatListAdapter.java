/*
 * Feeds the chats list with a filterable view over the data model's activity list. Each
 * conversation item gets a search subtitle, built from its group name and subject or from its
 * participants' names. Promoted entries and some one-to-one chats are filtered out.
 * ConversationViewHolder fills each row with an avatar, title, last-message text, status icon and
 * date, plus a call status for a one-to-one chat with an ongoing call. The observer refreshes the
 * whole adapter only when the filtered size changes, and clicks go to the public listener with the
 * bound item.
 */
package com.norvanor.ui.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.TextFilteredList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.MultiAvatarView;
import com.norvanor.ui.activities.ConversationListItem;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.LegacyImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class ChatListAdapter extends SelectableRecyclerAdapter {
    /**
     * Loader configured in the constructor and passed to MultiAvatarView.setChannelContent for
     * channel rows.
     */
    LegacyImageLoader avatarLoader;
    public ConversationClickListener listener;
    /**
     * Builds group status lines and status icons for rows; created once from the activity, data
     * model and group store.
     */
    final StatusMessageFormatter rowFormatter;
    int lastCount = 0;
    public TextFilteredList<ConversationListItem> conversations;
    /**
     * Each evaluation compares conversations.size() with lastCount and calls notifyDataSetChanged
     * only when they differ. With 4 items before and 4 after, nothing is refreshed even if the
     * items changed. The monitor reads conversations, so it is started last in the constructor.
     */
    public ObservableMonitor observer = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            int itemCount = conversations.size();
            if (itemCount != lastCount) {
                notifyDataSetChanged();
            }
            lastCount = itemCount;
        }
    };

    public ChatListAdapter(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
        BbmdsModel model = Alaskaki.getDataModel();
        GroupStore groupStore = Alaskaki.getUiModels();
        rowFormatter = new StatusMessageFormatter(activity, model, groupStore);
        conversations = new TextFilteredList(Alaskaki.getDataModel().getActivityList()) {
            @Override
            public final List<ConversationListItem> compute()
                    throws ObservableException {
                // The subtitle is rewritten on every compute for each CONVERSATION item. textOf
                // returns it, so it is the text the filter searches.
                List<ConversationListItem> result = super.compute();
                if (result != null) {
                    for (ConversationListItem ci : result) {
                        if (ci.type == ConversationListItem.ItemType.CONVERSATION) {
                            StringBuilder sb = new StringBuilder();
                            if (ci.isGroup) {
                                Chat item = ci.contact;
                                // A group item's subtitle is the group name and subject. A
                                // one-to-one item's subtitle is each participant's raw name
                                // followed by a space, so Ana and Bo give "Ana Bo " and then,
                                // after trim, "Ana Bo".
                                sb.append(Alaskaki.getUiModels().getGroup(item.groupUri).name).append(' ');
                                sb.append(item.subject).append(' ');
                            } else {
                                for (String partticipantUri : ci.conversation.participants) {
                                    sb.append(ConversationText.rawName(Alaskaki.getDataModel().getUser(partticipantUri))).append(' ');
                                }
                            }
                            ci.subtitle = sb.toString().trim();
                        } else {
                            // Items of other types are only logged and keep whatever subtitle they
                            // already had.
                            Logger.info("Unsupported type %s", ci.type.toString());
                        }
                    }
                }
                return result;
            }

            @Override
            public final boolean matches(Object item) {
                ConversationListItem chItem = (ConversationListItem) item;
                // Promoted items are never shown in this list, whatever the search text.
                if (chItem.isPromoted) {
                    return false;
                }
                // Hide one-to-one chats whose participants are not fully trusted or shared yet
                if (chItem.type == ConversationListItem.ItemType.CONVERSATION && !chItem.isGroup) {
                    ChatConversation chat = chItem.conversation;
                    DerivedList<Conversation> participants = Alaskaki.getDataModel().getRecipientList(chat.conversationUri);
                    // The checks run only when the recipient list is non-null and non-empty;
                    // otherwise the item goes straight to the text match. One failing recipient
                    // rejects the whole chat.
                    if (participants.getItems() != null && !participants.getItems().isEmpty()) {
                        for (Conversation p : participants.getItems()) {
                            if (p.trustLevel == TriState.MAYBE || p.trustLevel == TriState.NO) {
                                return false;
                            }
                            UserProfile user = Alaskaki.getDataModel().getUser(p.userUri);
                            if (user.shareState == TriState.MAYBE || user.shareState == TriState.NO) {
                                return false;
                            }
                            // A recipient whose share state is YES is still hidden when marked as
                            // a chat service representative.
                            if (user.shareState == TriState.YES && user.chatServiceRepresentative) {
                                return false;
                            }
                        }
                    }
                }
                // Only items that passed every check above reach the superclass text match.
                return super.matches(item);
            }

            @Override
            public final String textOf(Object item) {
                String st = ((ConversationListItem) item).subtitle;
                // Items with no subtitle, such as non-conversation types, are matched as empty
                // text.
                return st == null ? "" : st;
            }
        };
        // Avatar pixel size comes from the updates_item_avatar_size dimension.
        int size = activity.getResources().getDimensionPixelSize(R.dimen.updates_item_avatar_size);
        avatarLoader = new LegacyImageLoader(activity, size);
        // The loader gets sampling on, the default_channel placeholder, a cache config with
        // maxSize 1024 and memory caching off, all set before any row uses it.
        avatarLoader.sampleEnabled = true;
        avatarLoader.loadPlaceholderResource(R.drawable.default_channel);
        ImageCache.Config config = new ImageCache.Config();
        config.maxSize = 1024;
        avatarLoader.setCacheParams(config);
        avatarLoader.memoryCacheEnabled = false;
        // Started only after conversations is assigned, because evaluate reads it.
        observer.start();
    }

    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return conversations.getItems().get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row id is the hash of the item's label, so two items with the same label share an
        // id.
        return ((ConversationListItem) conversations.getItems().get(position)).getLabel().hashCode();
    }

    @Override
    public final int getItemCount() {
        return this.conversations.getItems().size();
    }

    @Override
    public final ItemBinder<ConversationListItem> createItemHolder(ViewGroup parent, int viewType) {
        return new ConversationViewHolder();
    }

    public interface ConversationClickListener {
        void onConversationClick(ConversationListItem conversationListItem);
    }

    protected final class ConversationViewHolder implements View.OnClickListener, ItemBinder {
        private MultiAvatarView avatar;
        private ConversationListItem conversation;
        private TextView date;
        private InlineImageTextView message;
        private InlineImageTextView title;
        private ImageView callIcon;
        private ProgressBar progress;

        @Override
        public final View createView(final LayoutInflater inflater, final ViewGroup parent) {
            View v = inflater.inflate(R.layout.list_item_chat, parent, false);
            avatar = (MultiAvatarView) v.findViewById(R.id.chat_photo);
            title = (InlineImageTextView) v.findViewById(R.id.chat_title);
            message = (InlineImageTextView) v.findViewById(R.id.chat_message);
            date = (TextView) v.findViewById(R.id.chat_date);
            callIcon = (ImageView) v.findViewById(R.id.is_in_call_icon);
            progress = (ProgressBar) v.findViewById(R.id.in_call_progress_chats_tab);
            v.setClickable(true);
            v.setOnClickListener(this);
            return v;
        }

        @Override
        public final void bind(Object listItem, int position) throws ObservableException {
            ConversationListItem conversation = (ConversationListItem) listItem;
            // Non-conversation items return early without touching the views or this.conversation.
            // A reused holder then keeps showing, and clicking through to, its previous item.
            if (conversation.type != ConversationListItem.ItemType.CONVERSATION) {
                Logger.info("Unexpected ChatList item type %s.", conversation.type.toString());
                return;
            }
            this.conversation = conversation;
            // Reset first because holders are reused; each branch below sets bold only where it
            // applies.
            title.setTypeface(null, Typeface.NORMAL);
            Resources res = Alaskaki.getInstance().getResources();
            if (conversation.isGroup) {
                Chat item = conversation.contact;
                GroupSettings group = Alaskaki.getUiModels().getGroup(item.groupUri);
                avatar.setContent(group);
                // A default group chat shows just the group name; any other group chat formats the
                // group name and subject with chats_group_chat_item_title.
                title.setText(item.groupDefault ? group.name : res.getString(R.string.chats_group_chat_item_title, group.name, item.subject));
                // lastMessageId must be a decimal string here, since Long.parseLong throws
                // NumberFormatException otherwise.
                com.norvanor.group.GroupMessage m = Alaskaki.getUiModels().getGroupMessage(BbmdsModel.buildMessageKey(ConversationText.lastPathSegment(item.uri), Long.parseLong(item.lastMessageId)));
                String imageMessage = Alaskaki.getUiModels().getSetting(item.uri);
                // A non-empty setting stored under the chat uri replaces the notification text for
                // the latest message.
                message.setText(TextUtils.isEmpty(imageMessage) ? GroupUtils.getMessageNotificationText(ChatListAdapter.this.context, m, item.latestMessage) : imageMessage);
                title.setTypeface(null, item.unread ? Typeface.BOLD : Typeface.NORMAL);
                StatusMessageFormatter.StatusMessage statusMessage = ChatListAdapter.this.rowFormatter.buildStatusMessage(item, m);
                StatusMessageFormatter.setStatusMessage(this.message, statusMessage);
                // A timestamp of zero or less leaves the date blank.
                date.setText((item.timestamp > 0) ? TimeFormatter.formatDate(ChatListAdapter.this.context, item.timestamp) : "");
                date.setVisibility(View.VISIBLE);
                // Group rows never show call indicators; both are hidden so a reused holder does
                // not keep them.
                callIcon.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
            } else {
                int statusIcon;
                ChatConversation item = conversation.conversation;
                List<String> participants = item.participants;
                StringBuilder sb = new StringBuilder();
                // With no subject, the title is the participants' names joined by ", ". A comma is
                // added only before a non-empty name after the first, so "Ana", "" and "Bo" give
                // "Ana, Bo".
                boolean nosubject = TextUtils.isEmpty(item.subject);
                if (!nosubject) {
                    sb.append(item.subject);
                }
                // users collects every participant profile for the avatar, whether or not a
                // subject is set.
                List<UserProfile> users = new ArrayList<UserProfile>(participants.size());
                for (int i = 0; i < participants.size(); i++) {
                    UserProfile uInfo = Alaskaki.getDataModel().getUser(participants.get(i));
                    users.add(uInfo);
                    if (nosubject) {
                        String name = ConversationText.rawName(uInfo);
                        if (i > 0 && !TextUtils.isEmpty(name)) {
                            sb.append(", ");
                        }
                        sb.append(name);
                    }
                }
                Message m = Alaskaki.getDataModel().getMessage(ConversationText.lastPathSegment(item.conversationUri), item.lastMessageId);
                UserProfile from = Alaskaki.getDataModel().getUser(m.senderUri);
                // For chats that show the channel name, the text built so far is replaced. It
                // becomes channel_chats_list_item filled with the channel participant's name and
                // that text, or the last sender's name when the text is empty.
                if (item.showsChannelName) {
                    String name = sb.toString();
                    sb.setLength(0);
                    if (StringUtils.isEmpty(name)) {
                        name = ConversationText.rawName(from);
                    }
                    sb.append(String.format(res.getString(R.string.channel_chats_list_item), conversation.participant.name, name));
                }
                // With no participants the avatar is the default one. The title is the empty-chat
                // string unless the chat is a channel, which uses the built text.
                if (participants.size() == 0) {
                    avatar.setContent(R.drawable.default_avatar);
                    if (!item.isChannel) {
                        title.setText(R.string.chats_empty_chat);
                    } else {
                        title.setText(sb.toString());
                    }
                } else {
                    // A channel that does not show its name uses the channel avatar through
                    // avatarLoader; every other case shows the participants' avatars.
                    if (item.isChannel && !item.showsChannelName) {
                        avatar.setChannelContent(conversation.participant, avatarLoader);
                    } else {
                        avatar.setContent(users);
                    }
                    title.setText(sb.toString());
                }
                // The message line is set several times below, and the last write wins. First
                // comes the base text: the writing-a-message string for a pinned non-conference
                // chat, otherwise the formatted last message. A non-empty draft overrides it, then
                // key-exchange status text, then an ongoing call's status.
                if (!item.isConference) {
                    if (conversation.isPinned) {
                        this.message.setText(res.getString(R.string.conversation_is_writing_a_message));
                    } else {
                        this.message.setText(ConversationText.getMessageSpanned(ChatListAdapter.this.context, Alaskaki.getDataModel(), m));
                    }
                } else {
                    this.message.setText(ConversationText.getMessageSpanned(ChatListAdapter.this.context, Alaskaki.getDataModel(), m));
                }
                statusIcon = ChatListAdapter.this.rowFormatter.getStatusIcon(item, m);
                // ic_item_empty means no end drawable; any other icon id is resolved to a
                // drawable.
                Drawable statusIconSmall = statusIcon != R.drawable.ic_item_empty ? res.getDrawable(statusIcon) : null;
                String draftMessage = item.draft.optString("message");
                if (!TextUtils.isEmpty(draftMessage)) {
                    this.message.setText(draftMessage);
                }
                // The title is bold only for an incoming last message that is not Read. Outgoing
                // messages keep the normal face set at the start of bind.
                if (m.incoming) {
                    if (m.status != Message.MessageStatus.Read) {
                        title.setTypeface(null, Typeface.BOLD);
                    } else {
                        title.setTypeface(null, Typeface.NORMAL);
                    }
                }
                if (m.type == Message.MessageType.KeyExchange) {
                    this.message.setText(Passphrases.getKeyExchangeStatusText(m, ChatListAdapter.this.context));
                }
                if (statusIconSmall != null) {
                    this.message.setEndDrawable(statusIconSmall);
                } else {
                    this.message.setEndDrawable(null);
                }
                if (m.timestamp > 0) {
                    date.setText(TimeFormatter.formatDate(ChatListAdapter.this.context, m.timestamp));
                } else {
                    date.setText("");
                }
                // Call views are hidden by default and re-shown only by the call check below,
                // which matters for reused holders.
                date.setVisibility(View.VISIBLE);
                callIcon.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                // Show the state of an ongoing call with the first participant
                if (!(item.isConference || participants.size() <= 0)) {
                    UserProfile currentContact = Alaskaki.getDataModel().getUser(participants.get(0));
                    MediaCallManager activeCall = MediaCallManager.getInstance(ChatListAdapter.this.context);
                    boolean activeCallPresent = activeCall.isActiveCallWithContact(currentContact);
                    boolean isConnectedToContact = activeCall.isConnectedToContact(currentContact);
                    boolean muted = activeCall.isMuted();
                    long timeToBedisplayed = activeCall.getCallDuration();
                    String callStatus = null;
                    // An active call shows the progress bar with the calling text when
                    // getCallState() returns 2, or the connecting text otherwise. A connected call
                    // instead shows its duration, with a muted variant.
                    if (activeCallPresent) {
                        progress.setVisibility(View.VISIBLE);
                        callStatus = (activeCall.getCallState() == 2) ? ChatListAdapter.this.context.getString(R.string.voicecall_status_calling) : ChatListAdapter.this.context.getString(R.string.voicecall_status_connecting);
                    } else if (isConnectedToContact) {
                        progress.setVisibility(View.GONE);
                        callStatus = ChatListAdapter.this.context.getString(muted ? R.string.voicecall_status_duration_while_mute : R.string.voicecall_status_duration,
                                UiUtils.formatDurationMillis(timeToBedisplayed));
                    }
                    // When any call status is set it takes over the row: the date is hidden, the
                    // call icon is shown, and the message text and end drawable are replaced.
                    if (!(callStatus == null)) {
                        date.setVisibility(View.GONE);
                        callIcon.setVisibility(View.VISIBLE);
                        message.setText(callStatus);
                        message.setEndDrawable(res.getDrawable(R.drawable.ic_item_message_available));
                    }
                }
            }
        }

        @Override
        public final void onClick(View v) {
            // Ignored until a listener is set and a conversation item has been bound.
            if (ChatListAdapter.this.listener != null && this.conversation != null) {
                ChatListAdapter.this.listener.onConversationClick(this.conversation);
            }
        }

        /**
         * Does nothing; the row views are simply rebound on reuse.
         */
        @Override
        public final void recycle() {
        }
    }
}
