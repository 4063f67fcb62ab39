/*
 * Maps a chat entity to one of the five ChatType values, falling back to UNDEFINED for null or
 * unrecognised input.
 */
package com.norvanor.chat2;

import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.core.Entity;
import com.norvanor.group.Chat;

public enum ChatType {
    UNDEFINED,
    ONE_TO_ONE,
    MULTI_PERSON_CHAT,
    GROUP_CHAT,
    CHANNEL_CHAT;

    public static ChatType orUndefined(ChatType chatType) {
        if (chatType == null) {
            return UNDEFINED;
        }
        return chatType;
    }

    /**
     * isChannel is checked before isConference, so a conversation with both set is CHANNEL_CHAT;
     * null fails both instanceof tests and yields UNDEFINED.
     */
    public static ChatType fromEntity(Entity entity) {
        if (entity instanceof ChatConversation) {
            ChatConversation c = (ChatConversation) entity;
            if (c.isChannel) {
                return CHANNEL_CHAT;
            }
            return c.isConference ? MULTI_PERSON_CHAT : ONE_TO_ONE;
        } else if (entity instanceof Chat) {
            return GROUP_CHAT;
        } else {
            return UNDEFINED;
        }
    }
}
