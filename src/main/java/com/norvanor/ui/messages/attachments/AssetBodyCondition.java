/*
 * Looks up the conversation and the asset model through BodyLoader. While the conversation's
 * existence is still MAYBE, test returns false and does nothing. Once existence is settled it
 * returns true. If the conversation exists, the asset status picks the action: start the animated
 * body load, report a tick, or report an update.
 */
package com.norvanor.ui.messages.attachments;

import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.models.AssetLargeMessage;
import com.norvanor.util.TriState;

/**
 * Condition that picks what to show for an asset large message once its conversation's
 * existence is settled.
 */
public final class AssetBodyCondition implements Condition {
    final BodyLoader loader;
    final Message message;
    /**
     * For Failed and Pending, this flag chooses onTick over onUpdate. For NotDownloaded, it is the
     * only thing that makes anything get reported.
     */
    final boolean showPlaceholder;

    public AssetBodyCondition(BodyLoader loader, Message message, boolean showPlaceholder) {
        this.loader = loader;
        this.message = message;
        this.showPlaceholder = showPlaceholder;
    }

    @Override
    public final boolean test() throws ObservableException {
        ChatConversation conversation = loader.findMessage(message.conversationId);
        AssetLargeMessage asset = loader.getMessageModel(message.textMessageContextId);
        boolean conditionMet;
        // MAYBE means existence is not known yet, so no callback fires and the false result leaves
        // the condition unmet.
        if (conversation.exists == TriState.MAYBE) {
            conditionMet = false;
        } else {
            // A conversation that does not exist shows nothing but still returns true.
            if (conversation.exists == TriState.YES) {
                switch (asset.status) {
                    case Available: {
                        // tryLoadBody checks existence and status again before starting the
                        // load.
                        loader.tryLoadBody(conversation, asset, new AnimatedBodyLoadCallback(loader, message));
                        break;
                    }
                    case Failed:
                    case Pending: {
                        if (showPlaceholder) {
                            // For example, a Pending asset with showPlaceholder false skips this
                            // and reports onUpdate with the conversation's lastMessage and the
                            // message id.
                            loader.callback.onTick(message.id);
                        } else {
                            loader.callback.onUpdate(conversation.lastMessage, message.id);
                        }
                        break;
                    }
                    case NotDownloaded: {
                        if (showPlaceholder) {
                            loader.callback.onTick(message.id);
                        }
                        break;
                    }
                    // Any other status does nothing, and the method still returns true.
                    default:
                        break;
                }
            }
            conditionMet = true;
        }
        return conditionMet;
    }
}
