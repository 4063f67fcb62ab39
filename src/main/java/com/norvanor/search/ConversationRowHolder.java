/*
 * Binds rows for MESSAGES results, allowing a two-line subtitle. A ConversationMessageResult is
 * drawn like a chat row, but from the Message it carries. A GroupConversationResult uses the
 * group's settings for title and avatar and takes its date from the matched group message rather
 * than from the chat.
 */
package com.norvanor.search;

import android.view.View;
import com.norvanor.Alaskaki;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.UserProfile;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.async.ObservableException;

import java.util.List;

final class ConversationRowHolder extends SearchResultHolder {
    public ConversationRowHolder(SearchAdapter.ResultClickListener resultClickListener) {
        super(resultClickListener);
    }

    @Override
    public final void bind(SearchResult searchResult, int i) throws ObservableException {
        super.bind(searchResult, i);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);
        // The two-line limit is set on every bind, so it holds whatever result the holder showed
        // before.
        subtitleView.setMaxLines(2);
        // The avatar starts GONE; the group branch shows it with a group avatar.
        avatarView.setVisibility(View.GONE);
        dateView.setVisibility(View.GONE);
        if (searchResult instanceof SearchResult.ConversationResult.ConversationMessageResult) {
            SearchResult.ConversationResult.ConversationMessageResult conversationMessageResult = (SearchResult.ConversationResult.ConversationMessageResult) searchResult;
            ChatConversation conversation = conversationMessageResult.message;
            List<String> participants = conversation.participants;
            List<UserProfile> users = resolveUsers(participants);
            // sender is the matched Message. It drives the summary, details and date without the
            // message lookup ChatRowHolder does.
            setChatSummary(conversationMessageResult, participants, users, conversation, conversationMessageResult.sender);
            setAvatars(conversationMessageResult, conversation, users);
            setMessageDetails(conversationMessageResult, conversation, conversationMessageResult.sender);
            // The date is taken from sender, the same Message whose timestamp getTimestamp reports
            // for this result.
            setDateFromMessage(conversationMessageResult.sender);
        } else if (searchResult instanceof SearchResult.ConversationResult.GroupConversationResult) {
            SearchResult.ConversationResult.GroupConversationResult groupConversationResult = (SearchResult.ConversationResult.GroupConversationResult) searchResult;
            Chat chat = groupConversationResult.group;
            GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(chat.groupUri);
            setTitle(groupConversationResult, chat, groupSettings);
            setSubtitle(groupConversationResult, chat);
            // The date follows info, the matched GroupMessage, which matches what getTimestamp
            // returns for this result.
            setDateFromEntry(groupConversationResult.info);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setContent(groupSettings);
        }
    }
}
