/*
 * Supplies lookups: a message by conversation id and message id, a channel by URI, and a user's
 * display name and asynchronously loaded photo by URI.
 */
package com.norvanor.ui.base;

import com.norvanor.async.Value;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.Message;

import java.util.List;

public interface ProfileDataSource {
    Message findContact(String conversationId, long messageId);

    Channel findGroup(String channelUri);

    String getDisplayName(String userUri);

    Value<DrawableHolder> loadPhoto(String userUri);

    List<ChatConversation> listContacts();
}
