/*
 * Builds the rows of the chat list by merging the active one-to-one and group conversations with
 * the group chats, and caches the result until one of its inputs changes. untrackedGet recomputes
 * only when the dirty flag is set. It runs the computation under DependencyTracker, which returns
 * the sources the computation read. It subscribes a listener to those sources that sets the flag
 * again and notifies this object's observers. Each row gets a display name, a preview text, a read
 * flag and a status icon URI. While the group lists are still pending, the computed list is empty.
 */
package com.norvanor.providers;

import android.content.Context;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Dependency;
import com.norvanor.async.DependencyTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Observer;
import com.norvanor.async.ObserverList;
import com.norvanor.async.Value;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.core.filter.SyncedList;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupChatMessage;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ObservableConversationList contains a list of conversations and group chats with additional
 * data needed to display in the chat list.
 */
public final class ObservableConversationList implements Value<List<ConversationListItem>> {
    /**
     * Starts true so the first read computes the list; it is set again by dirtyListener whenever a
     * source changes.
     */
    boolean dirty = true;
    /**
     * Cached result of the last computation; null until the first read.
     */
    List<ConversationListItem> conversations = null;
    final ObserverList observers = new ObserverList();
    /**
     * Sources read by the last computation; they are swapped on every recompute so only the
     * current inputs are observed.
     */
    private List<Dependency> sources = Collections.emptyList();

    /**
     * Reads the active conversations, the group conversations and the group list, then builds one
     * ConversationListItem per conversation, followed by one per group chat that has a message.
     */
    private final DependencyTracker.Computation computeTask = new DependencyTracker.Computation() {
        @Override
        public void compute() throws ObservableException {
            long startTimestamp = System.currentTimeMillis();

            final BbmdsModel dataModel = Alaskaki.getDataModel();
            final Value<List<ChatConversation>> normalChats =
                    dataModel.getActiveChannels();
            final GroupStore groupStore = Alaskaki.getUiModels();
            final ObservableList groupChats =
                    groupStore.queryGroupConversations();
            final List<ChatConversation> normalChatsData = normalChats.get();
            @SuppressWarnings("unchecked")
            final List<Chat> groupChatsData = (List<Chat>) groupChats.get();
            final int normalSize = normalChatsData.size();
            // Capacity hint only: for example 3 conversations and 2 group chats give 5, though
            // group chats without a message are skipped.
            final int resultSize = normalSize + groupChatsData.size();
            ArrayList<ConversationListItem> result =
                    new ArrayList<ConversationListItem>(resultSize);

            Alaskaki alaska = Alaskaki.getInstance();
            SyncedList groupList = (SyncedList) groupStore.queryGroups();

            Logger.debug("ObservableConversationList.compute:"
                    + " normal chats size=" + normalChatsData.size()
                    + " group chats inputGroup.isPending=" + groupChats.isPending()
                    + " size=" + groupChatsData.size()
                    + " resultSize=" + resultSize
                    + " groupList.isPending=" + groupList.isPending()
            );
            // While either group list is pending, or there is no application instance, no rows are
            // built and an empty list replaces the cached one.
            if (alaska == null || groupChats.isPending() || groupList.isPending()) {
                Logger.debug("ObservableConversationList.compute: lists not ready yet "
                        + " alaska=" + alaska
                        + " inputGroup.isPending()=" + groupChats.isPending()
                        + " groupList.isPending()=" + groupList.isPending()
                        + " groupList.size()=" + groupList.size()
                        );
            } else {
                Context ctx = alaska.getApplicationContext();
                // The local user's profile is fetched once and reused, so the local user appearing
                // as a participant does not need another lookup.
                final String localUserUri = dataModel.getLocalUri();
                final UserProfile localUserProfile = dataModel.getUser(localUserUri);
                StringBuilder sb = new StringBuilder();
                // Conversations are added in the order the data model returns them, before any
                // group chat.
                for (ChatConversation conversation : normalChatsData) {
                    String participantName;
                    final int participantsSize = conversation.participants.size();
                    // A single participant means a one-to-one chat, named after that participant.
                    if (participantsSize == 1) {
                        // 1-1: participant name
                        final String participantUri = conversation.participants.get(0);
                        participantName = getConversationName(dataModel, localUserUri,
                                localUserProfile, participantUri);
                    } else if (!StringUtils.isEmpty(conversation.subject)) {
                        // named group: group name
                        participantName = conversation.subject;
                    } else {

                        // unnamed group: participant names, comma separated
                        sb.setLength(0);
                        // The shared builder is cleared before each conversation; for participants
                        // A, B and C the name becomes "A, B, C".
                        for (int i = 0; i < participantsSize; i++) {
                            if (i > 0) {
                                sb.append(", ");
                            }
                            final String participantUri = conversation.participants.get(i);
                            sb.append(getConversationName(dataModel, localUserUri,
                                    localUserProfile, participantUri));
                        }
                        participantName = sb.toString();
                    }
                    // The message is looked up by the last path segment of the conversation URI
                    // and the conversation's last message id.
                    final Message lastMessage = dataModel.getMessage(
                            ConversationText.lastPathSegment(conversation.conversationUri),
                            conversation.lastMessageId);
                    final boolean incoming = lastMessage.incoming;
                    final Message.MessageStatus status = lastMessage.status;
                    final ConversationListItem item;
                    String statusIcon;
                    // Incoming messages have icons only for Delivered and Read; outgoing messages
                    // have icons for every listed status. Any other status gets no icon.
                    if (incoming) {
                        if (status == Message.MessageStatus.Delivered) {
                            statusIcon = "content://com.bbm/Conversations/2130838375";
                        } else if (status == Message.MessageStatus.Read) {
                            statusIcon = "content://com.bbm/Conversations/2130838372";
                        } else {
                            statusIcon = null;
                        }
                    } else if (status == Message.MessageStatus.Delivered) {
                        statusIcon = "content://com.bbm/Conversations/2130838363";
                    } else if (status == Message.MessageStatus.Failed) {
                        statusIcon = "content://com.bbm/Conversations/2130838366";
                    } else if (status == Message.MessageStatus.Pending) {
                        statusIcon = "content://com.bbm/Conversations/2130838362";
                    } else if (status == Message.MessageStatus.Read) {
                        statusIcon = "content://com.bbm/Conversations/2130838370";
                    } else if (status == Message.MessageStatus.Sending) {
                        statusIcon = "content://com.bbm/Conversations/2130838373";
                    } else if (status == Message.MessageStatus.Sent) {
                        statusIcon = "content://com.bbm/Conversations/2130838374";
                    } else {
                        statusIcon = null;
                    }
                    // For group conversations the preview is the raw message text. The row counts
                    // as read when the last message is Read or was sent by the local user; for
                    // example an incoming Delivered message gives false.
                    if (conversation.isGroup) {
                        // the read state of the conversation is taken from its last message
                        item = new ConversationListItem(conversation,
                                participantName,
                                lastMessage.message,
                                lastMessage.status == Message.MessageStatus.Read || !lastMessage.incoming,
                                statusIcon, (byte) 0);
                    } else {
                        final String text;
                        // Preview text is only shown when sharing is YES; otherwise the row gets
                        // an empty preview.
                        if (lastMessage.sharing == TriState.YES) {
                            String senderUri = lastMessage.senderUri;
                            // Only a non-empty text message that was not recalled and has no
                            // ephemeral content is shown as is; anything else is rendered through
                            // buildNotificationSpanned and turned into a plain string.
                            if (lastMessage.type == Message.MessageType.Text
                                    && lastMessage.recallStatus == Message.RecallStatus.Unspecified
                                    && !ConversationText.hasEphemeralContent(lastMessage) && !lastMessage.message.isEmpty()) {
                                // plain text message: use its text
                                text = lastMessage.message;
                            } else {
                                // Recalled, non-text or ephemeral message. Ask ConversationText to generate some text
                                text = ConversationText.buildNotificationSpanned(ctx, dataModel,
                                        lastMessage, null, senderUri).toString();
                            }
                        } else {
                            text = "";
                        }
                        item = new ConversationListItem(conversation,
                                participantName,
                                text,
                                lastMessage.status == Message.MessageStatus.Read || !lastMessage.incoming,
                                statusIcon);
                    }
                    result.add(item);
                }

                groupList.isPending();

                // now the group chats
                for (int i = 0; i < groupChatsData.size(); i++) {
                    // The group settings are looked up by the chat's group URI and supply the
                    // group name for the title.
                    final Chat chat = groupChatsData.get(i);
                    final GroupSettings group = (GroupSettings) groupList.lookupByKey(chat.groupUri);
                    // Group chats with no message time, that is 0 or less, get no row.
                    if (chat.lastMessageTime > 0) {
                        // The message key is built from the last path segment of the group URI and
                        // the numeric last message id; Long.parseLong throws NumberFormatException
                        // when the id is not a number.
                        final String key = BbmdsModel.buildMessageKey(
                                ConversationText.lastPathSegment(chat.groupUri),
                                Long.parseLong(chat.lastMessageId));
                        com.norvanor.group.GroupMessage message = Alaskaki.getUiModels().getGroupMessage(key);
                        // The icon depends only on the starred flag, not on a message status.
                        String statusIcon = chat.starred ?
                                "content://com.bbm/Conversations/2130838375" :
                                "content://com.bbm/Conversations/2130838372";

                        // Either the group name alone or the group name together with the sender name.
                        String groupchatName = chat.useGroupName ? group.name :
                                Alaskaki.getInstance().getResources()
                                .getString(R.string.chats_group_chat_item_title,
                                        group.name, chat.senderName);
                        // A group chat is only unread if it was never read and the group
                        // has no setting stored
                        boolean unread = chat.lastReadTime <= 0
                                && !groupStore.hasSetting(chat.groupUri);
                        // A group chat counts as unread only if it has never been read, that is
                        // lastReadTime is 0 or less, and the group store holds no setting for its
                        // group URI.
                        String text = GroupUtils.getMessageNotificationText(ctx,
                                message, message.text);
                        ConversationListItem groupChatItem = new ConversationListItem(chat,
                                groupchatName,
                                text,
                                !chat.starred, statusIcon, unread);

                        // Group chat rows come after all conversation rows, in the order of the
                        // group chat list.
                        result.add(groupChatItem);
                    }
                }

                long done = System.currentTimeMillis();
                Logger.debug("ObservableConversationList.compute:"
                        + " done took " + (done - startTimestamp) + " ms"
                        + " size=" + result.size()
                        + " done=" + done
                        + " result.size=" + result.size()
                        + " groupList.size()=" + groupList.size()
                );
            }

            // Replaces the cache on every run, with the full list or with the empty one when the
            // inputs are pending.
            conversations = result;
        }
    };
    /**
     * Attached to every source of the last computation; any change marks the cache stale and
     * notifies this list's observers.
     */
    private final Observer dirtyListener = new Observer() {
        @Override
        public void onChanged() {
            Logger.verbose("handleChanged: will set true"
                    + " for mDirty=" + dirty
            );
            // The flag is set before observers are notified, so an observer that reads the list
            // right away gets a fresh computation.
            dirty = true;
            observers.notifyObservers();
        }
    };

    @Override
    public List<ConversationListItem> get() throws ObservableException {
        // Records this list as a dependency first, so a computation that reads it is told when it
        // changes.
        DependencyTracker.recordDependency(this);
        return untrackedGet();
    }

    /**
     * Returns the cached list without recording a dependency, recomputing first if it is stale.
     */
    public List<ConversationListItem> untrackedGet() {
        Logger.verbose("untrackedGet: mDirty=" + dirty);
        // Old sources are unsubscribed before the recompute, and the new ones subscribed after, so
        // only the inputs read by the latest computation can mark the list dirty.
        if (dirty) {
            unsubscribeSources(sources);
            sources = DependencyTracker.track(computeTask);
            subscribeSources(sources);
        }
        // Cleared after recomputing, so repeated reads without source changes return the same
        // cached list.
        dirty = false;
        return conversations;
    }

    @Override
    public void addObserver(Observer observer) {
        observers.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        observers.removeObserver(observer);
    }

    private void unsubscribeSources(List<Dependency> sources) {
        for (Dependency source : sources) {
            source.removeObserver(dirtyListener);
        }
    }

    private void subscribeSources(List<Dependency> sources) {
        for (Dependency source : sources) {
            source.addObserver(dirtyListener);
        }
    }

    /**
     * Get the conversation name for a non-group conversation.
     *
     * @param model The model.
     * @param userUri The local user's URI.
     * @param userProfile The local user's profile.
     * @param participantUri The participant's URI.
     * @return The raw name of the participant's profile.
     */
    static String getConversationName(final BbmdsModel model, final String userUri,
            final UserProfile userProfile, final String participantUri) {
        String conversationName;
        // A null participant URI, or one that is not the local user's, is looked up in the model;
        // only the local user's own URI uses the profile passed in.
        if (participantUri == null || !participantUri.equals(userUri)) {
            final UserProfile participantProfile = model.getUser(participantUri);
            conversationName = ConversationText.rawName(participantProfile);
        } else {
            conversationName = ConversationText.rawName(userProfile);
        }
        return conversationName;
    }

}
