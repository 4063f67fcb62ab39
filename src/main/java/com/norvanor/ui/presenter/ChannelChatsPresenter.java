/*
 * Builds a channel's chat summary card (title, avatar, content, label and an unread marker) from
 * the data source. All the work happens in the monitor's evaluate, which reads the channel and the
 * full conversation list and writes the results straight to the view. Callers must set the channel
 * id through onSecondaryAction before onPrimaryAction starts the monitor, and onCancel stops it.
 * When chat is enabled, the card shows the channel's newest chat and its last message. Otherwise
 * it shows a fixed turned-off placeholder.
 */
package com.norvanor.ui.presenter;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.ui.base.ProfileActions;
import com.norvanor.ui.base.ProfileDataSource;
import com.norvanor.ui.base.ProfileView;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.TriState;

public final class ChannelChatsPresenter implements ProfileActions {
    ProfileDataSource repository;
    /**
     * Read on every evaluation; it stays null until onSecondaryAction assigns it.
     */
    String channelId;
    ProfileView view;

    /**
     * Each branch of evaluate sets avatar, title and label, so a pass overwrites what the previous
     * pass showed.
     */
    private ObservableMonitor updateTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            Channel channel = repository.findGroup(channelId);
            // The unread marker is cleared first and only raised again further down, so any path
            // that skips that check leaves it off.
            view.setSplat(false);
            if (ChannelUtil.isChatEnabled(channel.chatSetting)) {
                int chatCount = 0;
                // Counts the channel's chats and keeps the most recently active one
                ChatConversation newestChat = null;
                for (ChatConversation conversation: repository.listContacts()) {
                    // Only conversations flagged as channel chats count, and their channelUri must
                    // match this channel's uri; equals is called on the conversation side.
                    if (conversation.isChannel && conversation.channelUri.equals(channel.uri)) {
                        chatCount++;
                        // The strict greater-than keeps the first of equal timestamps; with
                        // timestamps 5, 9, 9 the first 9 wins.
                        if (newestChat == null || conversation.timestamp > newestChat.timestamp) {
                            newestChat = conversation;
                        }
                    }
                }
                // No matching chat, or a newest chat without participants, falls to the
                // placeholder, but the count is still shown below.
                if (newestChat != null && newestChat.participants.size() > 0) {
                    String contact = newestChat.participants.get(0);
                    view.setTitle(repository.getDisplayName(contact));
                    view.setAvatar(repository.loadPhoto(contact));
                    Message lastMessage = repository.findContact(newestChat.conversationUri, newestChat.lastMessageId);
                    // Content and the unread marker depend on the message's sharing state being
                    // YES.
                    if (lastMessage.sharing == TriState.YES) {
                        view.setContent(lastMessage.message);
                        // Only an incoming message that is not yet Read raises the marker.
                        if (lastMessage.incoming && lastMessage.status != Message.MessageStatus.Read) {
                            view.setSplat(true);
                        }
                    }
                } else {
                    view.setAvatar(R.drawable.channel_lobby_chats_default);
                    view.setTitle("");
                    view.setContent(view.getAvatarText(R.string.no_current_chat));
                }
                // chatCount includes every matching chat, not just the one shown; three matches
                // put 3 into the caption's format.
                view.setLabel(String.format(view.getAvatarText(R.string.channel_chats_caption_with_count), chatCount));
            } else {
                view.setAvatar(R.drawable.channel_lobby_chats_default);
                view.setLabel(view.getAvatarText(R.string.channel_chats_caption));
                view.setTitle("");
                view.setContent(view.getAvatarText(R.string.channel_chat_turned_off));
            }
        }
    };

    public ChannelChatsPresenter(ProfileView view, ProfileDataSource repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    public final void onSecondaryAction(String channelId) {
        // Only records the id; nothing is refreshed until the monitor evaluates.
        this.channelId = channelId;
    }

    @Override
    public final void onPrimaryAction() {
        this.updateTask.start();
    }

    @Override
    public final void onCancel() {
        this.updateTask.stop();
    }
}
