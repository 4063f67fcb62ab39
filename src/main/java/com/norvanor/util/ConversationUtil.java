package com.norvanor.util;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;

/**
 * Rules for one-to-one conversations.
 */
public final class ConversationUtil {
    private ConversationUtil() {
    }

    /**
     * A private chat ends once the private chat feature is known to be disabled, or once the other
     * party's profile is known to be gone. While either is still loading, the chat goes on.
     */
    public static boolean shouldEndChat(BbmdsModel model, UserProfile otherParty) {
        return model.privateChatEntitlement.get().isDisabled() || otherParty.shareState == TriState.NO;
    }
}
