/*
 * Row models for a mixed list. Each row takes a name and a timestamp from its source object's
 * identifying string and time field. Subclasses keep that source and add per-row state such as a
 * flag, counts or a muted setting. SecretRow extends ContactRow, so it carries both a conversation
 * and a Channel.
 */
package com.norvanor.ui.c;

import com.norvanor.ads.AdRecord;
import com.norvanor.ads.Promotion;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupRestoreInfo;

public abstract class ListRow {
    public final String name;
    /**
     * Starts as an empty string rather than null, so readers never get null unless it is
     * reassigned.
     */
    public String subtitle = "";
    public final long timestamp;

    public static final class BadgeRow extends ListRow {
        /**
         * Starts false. Nothing in this class sets it.
         */
        public boolean flagged = false;
        public final Chat source;

        public BadgeRow(Chat data) {
            super(data.uri, data.timestamp);
            this.source = data;
        }
    }

    public static class ContactRow extends ListRow {
        public final ChatConversation contact;
        public final boolean muted;

        public ContactRow(ChatConversation data, boolean muted) {
            super(data.conversationUri, data.timestamp);
            this.contact = data;
            this.muted = muted;
        }
    }

    public static final class GroupRow extends ListRow {
        /**
         * Starts at 0 and is set by whoever builds the row.
         */
        public int memberCount = 0;
        public final Promotion source;

        public GroupRow(Promotion data) {
            super(data.id, data.creationTime);
            this.source = data;
        }
    }

    public static final class MessageRow extends ListRow {
        public int unreadCount = 0;
        public final AdRecord source;

        public MessageRow(AdRecord data) {
            super(data.key, data.createdTime);
            this.source = data;
        }
    }

    public static final class PlaceholderRow extends ListRow {
        public final GroupRestoreInfo source;

        public PlaceholderRow(GroupRestoreInfo data) {
            // A placeholder has no time of its own, so its timestamp is -1.
            super(data.restoreStatusId, -1);
            this.source = data;
        }
    }

    public static final class SecretRow extends ContactRow {
        public final Channel source;

        public SecretRow(ChatConversation contact, Channel data, boolean muted) {
            super(contact, muted);
            this.source = data;
        }
    }

    /**
     * Package-private, so only classes in this package can create rows.
     */
    ListRow(String title, long time) {
        this.name = title;
        this.timestamp = time;
    }
}
