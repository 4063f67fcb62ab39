/*
 * Binds a conversation row to its avatar, label and tap action from a single conversation URI.
 * Three lazily computed values chain together. conversation looks the conversation up by URI.
 * members builds the user profiles of participants who take part, and memberNames joins their
 * names with commas. getTitle prefers the conversation subject and falls back to memberNames,
 * while a tap opens ConversationActivity for the URI.
 */
package com.norvanor.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.Conversation.ConversationState;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.ConversationFilter;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.List;

public final class ConversationTarget extends ContentBinder {
    private ComputedValue<ChatConversation> conversation = new ComputedValue<ChatConversation>() {
        @Override
        protected final ChatConversation compute() throws ObservableException {
            return Alaskaki.getDataModel().getConversation(ConversationTarget.this.conversationUri);
        }
    };
    final String conversationUri;
    final DerivedList<UserProfile> members = new DerivedList<UserProfile>() {
        // Created on the first compute and reused, with the conversation URI filter set again on
        // each compute.
        private ConversationFilter filter;

        @Override
        protected final List<UserProfile> compute() throws ObservableException {
            if (this.filter == null) {
                this.filter = new ConversationFilter();
            }
            List<UserProfile> members = new ArrayList();
            // A null or empty URI yields an empty member list, so the avatar and the joined names
            // are empty too.
            if (!TextUtils.isEmpty(ConversationTarget.this.conversationUri)) {
                ObservableList conv = Alaskaki.getDataModel().observeParticipant(this.filter.setConversationUriFilter(ConversationTarget.this.conversationUri));
                if (!(conv == null || conv.isLoaded())) {
                    for (Conversation c : (List<Conversation>) conv.get()) {
                        UserProfile profile = Alaskaki.getDataModel().getUser(c.userUri);
                        // A participant counts only if their profile's share state is YES and
                        // their state is neither Left nor Unspecified.
                        if (profile.shareState == TriState.YES && c.state != ConversationState.Left && c.state != ConversationState.Unspecified) {
                            members.add(profile);
                        }
                    }
                }
            }
            return members;
        }
    };
    final ComputedValue<String> memberNames = new ComputedValue<String>() {
        @Override
        protected final String compute() throws ObservableException {
            StringBuilder sb = new StringBuilder();
            for (UserProfile p : ConversationTarget.this.members.getItems()) {
                // Names are read again from the data model by URI, and empty ones are skipped so
                // separators appear only between real names; for example, Ann, an empty name and
                // Bo give "Ann, Bo".
                String name = ConversationText.rawName(Alaskaki.getDataModel().getUser(p.uri));
                if (!TextUtils.isEmpty(name)) {
                    if (sb.length() != 0) {
                        sb.append(", ");
                    }
                    sb.append(name);
                }
            }
            return sb.toString();
        }
    };

    public ConversationTarget(String conversationUri) {
        this.conversationUri = conversationUri;
    }

    @Override
    public final void applyToAvatar(MultiAvatarView ava) {
        ava.setContent(this.members.getItems());
    }

    @Override
    public final void applyToText(InlineImageTextView label) {
        label.setText(getTitle());
    }

    @Override
    public final String getTitle() {
        // A missing conversation or an empty subject falls back to the member names.
        if (this.conversation.get() == null || TextUtils.isEmpty(this.conversation.get().subject)) {
            return this.memberNames.get();
        }
        return this.conversation.get().subject;
    }

    @Override
    public final void applyContext(Context context) {
        // Marks the conversation pane as opened before the activity is launched.
        Alaskaki.getInstance().markConversationPaneOpened();
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra("conversation_uri", this.conversationUri);
        context.startActivity(intent);
    }
}
