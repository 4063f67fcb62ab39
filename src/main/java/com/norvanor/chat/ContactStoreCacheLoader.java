/*
 * Gathers selectable targets: contact records from the model's chat list, active one-to-one
 * conversations and all groups, then sorts them with the comparator given at construction. While
 * groups or conversations are pending, the list stays empty, so callers see nothing rather than a
 * partial mix.
 */
package com.norvanor.chat;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.GroupSettings;
import com.norvanor.phone.ContactRecord;
import com.norvanor.ui.ContactDisplay;
import com.norvanor.ui.ContactSelectionTarget;
import com.norvanor.ui.ContentBinder;
import com.norvanor.ui.ConversationTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ContactStoreCacheLoader extends DerivedList<ContentBinder> {
    final Comparator comparator;
    final BbmdsModel model;

    public ContactStoreCacheLoader(BbmdsModel bbmdsModel, Comparator comparator) {
        this.model = bbmdsModel;
        this.comparator = comparator;
    }

    @Override
    protected final List<ContentBinder> compute() throws ObservableException {
        Value<List<ContactRecord>> contactRecords = this.model.createChatList(true);
        List<ContentBinder> targets = new ArrayList();
        Value<List<ChatConversation>> nonBlockedContacts = this.model.getNonBlockedContacts();
        ObservableList groups = Alaskaki.getUiModels().queryGroups();
        List<ChatConversation> conversations = nonBlockedContacts.get();
        // Until both sources have loaded the list stays empty. All three sources are read before
        // this check either way.
        if (groups.isPending() || Alaskaki.getDataModel().observeConversation().isPending()) {
            return targets;
        }
        // Contact records are added first, but their place in the result comes only from the
        // comparator.
        for (ContactRecord contactRecord : contactRecords.get()) {
            targets.add(new ContactSelectionTarget(contactRecord));
        }
        for (ChatConversation conversation : conversations) {
            // Channels, inactive conversations and conversations with an empty participant list
            // are skipped.
            if (!(conversation.isChannel || !conversation.isActive || conversation.participants.size() <= 0)) {
                targets.add(new ConversationTarget(conversation.conversationUri));
            }
        }
        for (GroupSettings group : (List<GroupSettings>) groups.get()) {
            targets.add(new ContactDisplay(group.uri));
        }
        // The comparator alone sets the final order; ContactStoreListener, for instance, orders by
        // title with null titles first.
        Collections.sort(targets, this.comparator);
        return targets;
    }
}
