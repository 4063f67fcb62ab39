/*
 * Adapts a BbmdsModel to ProfileDataSource by forwarding each lookup to the repository. Every
 * method passes on any ObservableException the repository throws.
 */
package com.norvanor.ui.views;

import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.base.ProfileDataSource;

import java.util.List;

public final class ChannelDataSource implements ProfileDataSource {
    private BbmdsModel repository;

    public ChannelDataSource(BbmdsModel repository) {
        this.repository = repository;
    }

    @Override
    public List<ChatConversation> listContacts() throws ObservableException {
        // Returns the current contents of the observed conversation list, read with get() at call
        // time.
        return repository.observeConversation().get();
    }

    @Override
    public Value<DrawableHolder> loadPhoto(String userUri) throws ObservableException {
        // Two steps: the user is resolved from the URI first, then that user's avatar is
        // requested.
        return repository.getAvatarForUser(repository.getUser(userUri));
    }

    @Override
    public Channel findGroup(String channelUri) throws ObservableException {
        return repository.getChannel(channelUri);
    }

    @Override
    public String getDisplayName(String userUri) throws ObservableException {
        return ConversationText.rawName(repository.getUser(userUri));
    }

    @Override
    public Message findContact(String conversationId, long messageId) throws ObservableException {
        // The conversationId is passed through ConversationText.lastPathSegment before it is used,
        // together with messageId, to fetch the message.
        return repository.getMessage(ConversationText.lastPathSegment(conversationId), messageId);
    }
}
