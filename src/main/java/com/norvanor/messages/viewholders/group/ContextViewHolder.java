/*
 * Renders a group message that quotes another message. bindContent puts the reply text in the
 * inherited bubble and puts the quoted text, in italics, and the quoted author's name into the
 * context view. createContentView must run before bindContent and recycle, because it creates the
 * context view that both of them use. Only messages whose visibility is YES are filled; for any
 * other visibility bindContent returns and leaves the views as they were.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMTextWithContextView;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;

import java.util.Collections;
import java.util.List;

public final class ContextViewHolder extends BaseGroupMessageHolder {
    private BBMTextWithContextView contextView;
    private BbmdsModel contactStore = Alaskaki.getDataModel();

    @Override
    public final View createContentView() {
        this.contextView = new BBMTextWithContextView(getActivity());
        return this.contextView;
    }

    @Override
    public final void bindContent(DecoratedGroupChat chat) {
        GroupMessage item = chat.groupChat;
        // The conversation is looked up before the visibility check. Its only use is to decide
        // whether the quoted author's name is shown.
        ChatConversation conversation = this.contactStore.getConversation(ConversationText.conversationUri(item.conversationId));
        if (item.visibility != TriState.YES) {
            Logger.debug("Shouldn't ever get here. Nonexistent messages have their own item type.");
            return;
        }
        this.contextView.getMessageContextPhoto().setVisibility(View.GONE);
        this.bubble.setText(item.text);
        // The name stays empty when PrivateChatManager.hasPayload reports true for the
        // conversation, so the user name label is cleared instead of showing the quote's source.
        String name = "";
        String quotedMessage = item.quote.optString("text");
        if (!PrivateChatManager.hasPayload(conversation)) {
            name = item.quote.optString("source");
        }
        quotedMessage = GroupUtils.stripUpgradeMarker(this.bubble.getResources(), quotedMessage);
        this.contextView.getUserName().setText(name);
        this.contextView.getMessageContextLabel().setTypeface(null, Typeface.ITALIC);
        this.contextView.getMessageContextLabel().setText(quotedMessage);
        // The context view's margin follows the base holder's showAvatar flag, so it changes with
        // whether an avatar sits beside the bubble.
        this.contextView.setMargin(this.showAvatar);
    }

    @Override
    public final boolean hasFixedWidth() {
        return true;
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final void recycle() {
        // Only the two message texts are cleared here; the user name and the italic style are set
        // again on the next bind of a visible message.
        this.bubble.setText(null);
        this.contextView.getMessageContextLabel().setText(null);
    }

    public ContextViewHolder(Activity activity, boolean isSent, ImageFetcher imageLoader) {
        super(activity, isSent, imageLoader);
    }
}
