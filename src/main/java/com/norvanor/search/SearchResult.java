/*
 * Models one row of search output. Each subclass fixes a ResultType in its constructor, which
 * SearchAdapter turns into a view type and SearchResultsFragment switches on when a row is
 * clicked. Each subclass also carries the payload its row holder reads. Subclasses define a
 * timestamp, -1 where none applies, and extend the base hashCode by folding in their payload with
 * a factor of 31; the adapter uses that hash as the item id.
 */
package com.norvanor.search;

import com.norvanor.chat.Channel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.group.Chat;
import com.norvanor.phone.LocalContact;

public abstract class SearchResult {
    public String text;
    public String title;
    /**
     * Holds a ResultType value from 1 to 7, given through the constructors.
     */
    int type;

    public static final class ContactResult extends SearchResult {
        public LocalContact contact;

        @Override
        public final long getTimestamp() {
            // Contacts, profiles, files and headers carry no time, so each reports -1.
            return -1;
        }

        @Override
        public final int hashCode() {
            // contact must be non-null here, or hashing throws NullPointerException.
            return (super.hashCode() * 31) + this.contact.hashCode();
        }

        public ContactResult(LocalContact localContact) {
            super(ResultType.CONTACTS, (byte) 0);
            this.contact = localContact;
        }
    }

    /**
     * Not abstract: a bare ContentResult is valid, and its row gets no subtitle, unlike the rows
     * of the two subclasses.
     */
    public static class ContentResult extends SearchResult {
        public UserProfile content;

        public static final class PlainContentResult extends ContentResult {
            public PlainContentResult(UserProfile userProfile) {
                super(userProfile);
            }
        }

        public static final class SubtitledContentResult extends ContentResult {
            String subtitle;

            public SubtitledContentResult(UserProfile userProfile, String subtitle) {
                super(userProfile);
                this.subtitle = subtitle;
            }
        }

        @Override
        public final long getTimestamp() {
            return -1;
        }

        @Override
        public int hashCode() {
            // Not final, so both subclasses inherit it; content must be non-null.
            return (super.hashCode() * 31) + this.content.hashCode();
        }

        public ContentResult(UserProfile userProfile) {
            super(ResultType.BBM, (byte) 0);
            this.content = userProfile;
        }
    }

    public static final class FileResult extends SearchResult {
        public Channel file;

        @Override
        public final long getTimestamp() {
            return -1;
        }

        @Override
        public final int hashCode() {
            return (super.hashCode() * 31) + this.file.hashCode();
        }

        public FileResult(Channel channel) {
            super(ResultType.CHANNELS, (byte) 0);
            this.file = channel;
        }
    }

    /**
     * Header rows have no timestamp. heading must be non-null for hashCode.
     */
    public static final class HeaderResult extends SearchResult {
        final int count;
        final String heading;

        @Override
        public final long getTimestamp() {
            return -1;
        }

        @Override
        public final int hashCode() {
            return (super.hashCode() * 31) + this.heading.hashCode();
        }

        /**
         * The title argument goes into heading, not into the inherited title field, which stays
         * null and adds 0 to the base hash.
         */
        public HeaderResult(String title, int count) {
            super(ResultType.HEADER, (byte) 0);
            this.heading = title;
            this.count = count;
        }
    }

    public static abstract class ConversationResult extends SearchResult {
        /**
         * No constructor in this class sets conversation; hashCode folds it in only when it is
         * non-null.
         */
        public Channel conversation;
        String name;

        public static final class ConversationMessageResult extends ConversationResult {
            ChatConversation message;
            Message sender;

            @Override
            public final long getTimestamp() {
                // The timestamp is that of the matched Message held in sender, not that of the
                // conversation.
                return this.sender.timestamp;
            }

            @Override
            public final int hashCode() {
                // Combines the base hash (title, type, name, conversation) with sender and then
                // message, multiplying by 31 at each step; both fields must be non-null.
                return (((super.hashCode() * 31) + this.sender.hashCode()) * 31) + this.message.hashCode();
            }

            public ConversationMessageResult(ChatConversation conversation, Message message, String name) {
                super(name);
                // message holds the ChatConversation and sender holds the Message, the way the row
                // holder and click handler read them.
                this.message = conversation;
                this.sender = message;
            }
        }

        public static final class GroupConversationResult extends ConversationResult {
            final com.norvanor.group.GroupMessage info;
            Chat group;

            @Override
            public final long getTimestamp() {
                return this.info.timestamp;
            }

            @Override
            public final int hashCode() {
                // Same pattern, with group and then info; both must be non-null.
                return (((super.hashCode() * 31) + this.group.hashCode()) * 31) + this.info.hashCode();
            }

            public GroupConversationResult(Chat chat, com.norvanor.group.GroupMessage groupMessage, String name) {
                super(name);
                this.group = chat;
                this.info = groupMessage;
            }
        }

        @Override
        public int hashCode() {
            // Example: a null title and type MESSAGES give a base of 0*31+1 = 1; with a name, the
            // result becomes 1*31 plus the name's hash.
            int hashCode = super.hashCode();
            if (this.name != null) {
                hashCode = (hashCode * 31) + this.name.hashCode();
            }
            return this.conversation != null ? (hashCode * 31) + this.conversation.hashCode() : hashCode;
        }

        public ConversationResult(String name) {
            super(ResultType.MESSAGES, (byte) 0);
            this.name = name;
        }
    }

    public static abstract class ChatResult extends SearchResult {
        /**
         * No constructor in this class sets chat; ChatResult.hashCode includes it only when it is
         * non-null.
         */
        public Channel chat;

        public static final class ChannelChatResult extends ChatResult {
            Chat channel;

            @Override
            public final int hashCode() {
                return (super.hashCode() * 31) + this.channel.hashCode();
            }

            /**
             * Implicitly calls ChatResult(), which fixes the type to CHATS.
             */
            public ChannelChatResult(Chat chat) {
                this.channel = chat;
            }

            @Override
            public final long getTimestamp() {
                // Channel chats report the chat's own timestamp, while the two conversation kinds
                // report their conversation's.
                return this.channel.timestamp;
            }
        }

        public static final class DirectChatResult extends ChatResult {
            ChatConversation conversation;

            @Override
            public final int hashCode() {
                return (super.hashCode() * 31) + this.conversation.hashCode();
            }

            public DirectChatResult(ChatConversation conversation) {
                this.conversation = conversation;
            }

            @Override
            public final long getTimestamp() {
                return this.conversation.timestamp;
            }
        }

        public static final class GroupChatResult extends ChatResult {
            ChatConversation conversation;

            @Override
            public final int hashCode() {
                return (super.hashCode() * 31) + this.conversation.hashCode();
            }

            public GroupChatResult(ChatConversation conversation) {
                this.conversation = conversation;
            }

            @Override
            public final long getTimestamp() {
                return this.conversation.timestamp;
            }
        }

        @Override
        public int hashCode() {
            int hashCode = super.hashCode();
            return this.chat != null ? (hashCode * 31) + this.chat.hashCode() : hashCode;
        }

        public ChatResult() {
            super(ResultType.CHATS, (byte) 0);
        }
    }

    public abstract long getTimestamp();

    @Override
    public int hashCode() {
        int titleHash;
        if (this.title != null) {
            titleHash = this.title.hashCode() + 0;
        } else {
            titleHash = 0;
        }
        // Example: a null title and type CONTACTS (3) give 0*31 + 2 = 2; the subclass hashes then
        // build on this value.
        return (titleHash * 31) + (this.type - 1);
    }

    private SearchResult(int i) {
        this.type = i;
    }

    /**
     * The only constructor that subclasses can reach; it stores just the type through the private
     * one.
     */
    SearchResult(int i, byte b) {
        this(i);
    }

    /** Result types; values start at 1, view types are the value minus one. */
    public static final class ResultType {
        public static final int CHATS = 1;
        public static final int MESSAGES = 2;
        public static final int CONTACTS = 3;
        public static final int BBM = 4;
        public static final int CHANNELS = 5;
        public static final int HEADER = 6;
        public static final int NONE = 7;
        /**
         * Lists every type in ascending order, 1 through 7.
         */
        private static final int[] VALUES = {CHATS, MESSAGES, CONTACTS, BBM, CHANNELS, HEADER, NONE};

        public static int[] values() {
            // A copy is returned, so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected ResultType() {
        }
    }
}
