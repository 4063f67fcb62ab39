/*
 * Toolbar for a conversation's picture viewer that shows the conversation's participants in a
 * multi-avatar view. The conversationUri value feeds two loaders: conversationLoader fetches the
 * conversation, and membersLoader builds the list of participant profiles. In evaluate(),
 * avatarRefresher reads both loaders and pushes the profiles into the avatar view. The views are
 * looked up in onFinishInflate, so evaluate() skips the avatar until then.
 */
package com.norvanor.bali.ui.main.bbmds;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.ConversationFilter;
import com.norvanor.d.text.DerivedList;
import com.norvanor.ui.MultiAvatarView;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.List;

public final class ConversationPictureViewerToolbar extends Toolbar {
    /**
     * Starts as the empty string; setConversationUri replaces it, and both loaders read it when
     * they compute.
     */
    public ObservableValue<String> conversationUri = new ObservableValue("");
    public final ComputedValue<ChatConversation> conversationLoader = new ComputedValue<ChatConversation>() {
        @Override
        protected final ChatConversation compute() throws ObservableException {
            // An empty URI short-circuits to null without asking the data model, so a toolbar with
            // no conversation set yields null here.
            return !TextUtils.isEmpty((CharSequence) conversationUri.get()) ? Alaskaki.getDataModel().getConversation((String) conversationUri.get()) : null;
        }
    };
    public MultiAvatarView mAvatarView;
    public TextView mPictureCountView;
    // Yields an empty list as soon as one member does not share its profile
    public final DerivedList<UserProfile> membersLoader = new DerivedList<UserProfile>() {
        @Override
        protected final List<UserProfile> compute() throws ObservableException {
            boolean containsNotShared = false;
            ConversationFilter filter = new ConversationFilter();
            // Restricts the participant query to the conversation currently held in
            // conversationUri.
            filter.setConversationUriFilter((String) ConversationPictureViewerToolbar.this.conversationUri.get());
            List<UserProfile> members = new ArrayList();
            // Each element's userUri field names one participant; a null or empty result skips the
            // loop and returns an empty list.
            List<Conversation> userUris = (List) Alaskaki.getDataModel().observeParticipant(filter).get();
            if (userUris != null && !userUris.isEmpty()) {
                BbmdsModel model = Alaskaki.getDataModel();
                for (Conversation uri : userUris) {
                    UserProfile member = model.getUser(uri.userUri);
                    // Only TriState.YES counts as shared; for example, with three participants
                    // where two are YES and one is not, two are added, then the flag clears the
                    // list and nothing is returned.
                    if (member.shareState == TriState.YES) {
                        members.add(member);
                    } else {
                        containsNotShared = true;
                    }
                }
            }
            // Clearing after the loop means getUser is still called for every participant before
            // the list is discarded.
            if (containsNotShared) {
                members.clear();
            }
            return members;
        }
    };
    public final ObservableMonitor avatarRefresher = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() {
            ChatConversation conversation = (ChatConversation) ConversationPictureViewerToolbar.this.conversationLoader.get();
            // A null conversation (empty URI) or a conference returns without calling setContent,
            // so the avatar keeps whatever it showed before.
            if (conversation != null && !conversation.isConference) {
                List<UserProfile> userProfiles = ConversationPictureViewerToolbar.this.membersLoader.getItems();
                // The avatar field stays null until onFinishInflate runs, or stays null if the
                // layout has no conversation_icon child.
                if (ConversationPictureViewerToolbar.this.mAvatarView != null) {
                    ConversationPictureViewerToolbar.this.mAvatarView.setContent(userProfiles);
                }
            }
        }
    };

    public ConversationPictureViewerToolbar(Context context) {
        super(context);
    }

    public ConversationPictureViewerToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConversationPictureViewerToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setConversationUri(String uri) {
        this.conversationUri.setValue(uri);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Both lookups search this toolbar's own children and return null when the id is absent.
        this.mAvatarView = (MultiAvatarView) findViewById(R.id.conversation_icon);
        this.mPictureCountView = (TextView) findViewById(R.id.actionbar_picture_count);
    }
}
