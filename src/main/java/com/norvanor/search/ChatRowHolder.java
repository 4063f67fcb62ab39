/*
 * Binds a search row for CHATS results, which SearchAdapter routes here by view type. bind first
 * resets the visibility of the four shared views, because holders are reused, then picks a path by
 * the concrete ChatResult subclass. Group and direct conversations go through the same chain of
 * helpers inherited from SearchResultHolder, fed by the resolved participant profiles and the
 * message found for the result. Channel chats instead look up the group's settings and fill title,
 * subtitle, date and avatar from them.
 */
package com.norvanor.search;

import android.view.View;
import com.norvanor.Alaskaki;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.async.ObservableException;

import java.util.List;

final class ChatRowHolder extends SearchResultHolder {
    public ChatRowHolder(SearchAdapter.ResultClickListener resultClickListener) {
        super(resultClickListener);
    }

    @Override
    public final void bind(SearchResult searchResult, int i) throws ObservableException {
        super.bind(searchResult, i);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.GONE);
        // Group and direct results run the same five steps; the group branch returns early, so the
        // chain below only sees direct and channel results.
        if (searchResult instanceof SearchResult.ChatResult.GroupChatResult) {
            SearchResult.ChatResult.GroupChatResult groupChatResult = (SearchResult.ChatResult.GroupChatResult) searchResult;
            ChatConversation conversation = groupChatResult.conversation;
            List<String> participants = conversation.participants;
            // users is resolved once and passed to both the summary and the avatar step, so the
            // participants are looked up a single time per bind.
            List<UserProfile> users = resolveUsers(participants);
            // The same message feeds summary, details and date, so all three describe one message.
            Message message = findMessage(groupChatResult, conversation);
            setChatSummary(groupChatResult, participants, users, conversation, message);
            setAvatars(groupChatResult, conversation, users);
            setMessageDetails(groupChatResult, conversation, message);
            setDateFromMessage(message);
            return;
        }
        if (searchResult instanceof SearchResult.ChatResult.DirectChatResult) {
            SearchResult.ChatResult.DirectChatResult directChatResult = (SearchResult.ChatResult.DirectChatResult) searchResult;
            ChatConversation conversation = directChatResult.conversation;
            List<String> participants = conversation.participants;
            List<UserProfile> users = resolveUsers(participants);
            Message message = findMessage(directChatResult, conversation);
            setChatSummary(directChatResult, participants, users, conversation, message);
            setAvatars(directChatResult, conversation, users);
            setMessageDetails(directChatResult, conversation, message);
            setDateFromMessage(message);
        } else if (searchResult instanceof SearchResult.ChatResult.ChannelChatResult) {
            SearchResult.ChatResult.ChannelChatResult channelChatResult = (SearchResult.ChatResult.ChannelChatResult) searchResult;
            Chat chat = channelChatResult.channel;
            // Channel rows have no participant list; the group's settings, fetched by the chat's
            // groupUri, serve the title and avatar instead.
            GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(chat.groupUri);
            setTitle(channelChatResult, chat, groupSettings);
            setSubtitle(channelChatResult, chat);
            setDate(chat);
            avatarView.setContent(groupSettings);
        }
    }
}
