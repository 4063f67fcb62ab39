/*
 * Holds one conversation row: title, preview text, timestamp, read state, preview icon, and the
 * conversation URI used as primary key. An item is built either from a ChatConversation or from a
 * Chat. The fields are package-private and are read directly by the cursor and the list manager in
 * this package. Equality and hashing cover every field except extraFlag, so items can be compared
 * and used as map keys.
 */
package com.norvanor.providers;

import com.norvanor.chat.ChatConversation;
import com.norvanor.group.Chat;

public final class ConversationListItem {

    /**
     * Subtitle is set to null by all three constructors. The other text fields come from the
     * caller.
     */
    String title;
    String subtitle;
    String preview;
    long timestamp;
    boolean read;
    String previewIcon;
    /**
     * Conversation URI taken from the source entity. The cursor returns it as the _id column, and
     * search results are matched against it.
     */
    String primaryKey;
    private Boolean hasValue = null;
    boolean extraFlag;
    /**
     * Takes the timestamp and primary key from the conversation entity and the display values from
     * the arguments. hasValue stays null and extraFlag stays false.
     */
    public ConversationListItem(ChatConversation conversationEntity, String title,String  messageText, boolean isread, String previewIcon) {
        this.title = title;
        this.subtitle = null;
        this.preview = messageText;
        this.timestamp = conversationEntity.timestamp;
        this.read = isread;
        this.previewIcon = previewIcon;

        // maintain data integrity
        this.primaryKey = conversationEntity.conversationUri;
    }

    /**
     * Sets the same fields as the constructor above; the byte argument only selects this overload.
     */
    public ConversationListItem(ChatConversation conversationEntity, String title,String  messageText, boolean isread, String previewIcon, byte overloadMarker) {
        this.title = title;
        this.subtitle = null;
        this.preview = messageText;
        this.timestamp = conversationEntity.timestamp;
        this.read = isread;
        this.previewIcon = previewIcon;

        // maintain data integrity
        this.primaryKey = conversationEntity.conversationUri;
    }

    public ConversationListItem(Chat chat, String title,String  messageText, boolean isread, String previewIcon, boolean ret) {
        // hasValue is true only for Chat-based items and null otherwise. A Chat item never equals
        // a ChatConversation item with the same fields.
        this.hasValue = true;
        this.title = title;
        this.subtitle = null;
        this.preview = messageText;
        this.timestamp = chat.timestamp;
        this.read = isread;
        this.previewIcon = previewIcon;
        // extraFlag is set only here, from the ret argument, and stays false for items built from
        // a ChatConversation.
        this.extraFlag = ret;
        this.primaryKey = chat.uri;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Exact class comparison; because the class is final, this acts like an instanceof check
        // apart from null.
        if (other == null || this.getClass() != other.getClass()) {
            return false;
        }
        ConversationListItem that = (ConversationListItem) other;
        // Compares read, timestamp, hasValue, preview, primaryKey, subtitle, title and previewIcon. extraFlag
        // is not compared.
        if (this.read != that.read) {
            return false;
        }
        if (this.timestamp != that.timestamp) {
            return false;
        }
        // Null-safe comparison: two nulls match, and a null never matches a non-null value.
        if (this.hasValue != null ? !this.hasValue.equals(that.hasValue) : that.hasValue != null) {
            return false;
        }
        if (this.preview != null ? !this.preview.equals(that.preview) : that.preview != null) {
            return false;
        }
        if (this.primaryKey != null ? !this.primaryKey.equals(that.primaryKey) : that.primaryKey != null) {
            return false;
        }
        if (this.subtitle != null ? !this.subtitle.equals(that.subtitle) : that.subtitle != null) {
            return false;
        }
        if (this.title != null ? !this.title.equals(that.title) : that.title != null) {
            return false;
        }
        return this.previewIcon != null ? this.previewIcon.equals(that.previewIcon) : that.previewIcon == null;
    }

    @Override
    public int hashCode() {
        // Folds in the same fields that equals compares, adding each field's hash and multiplying
        // by 31, with null fields counted as 0. Equal items therefore always hash alike, and
        // extraFlag is left out as in equals.
        int result = (this.title != null ? this.title.hashCode() : 0) * 31;
        result = ((this.subtitle != null ? this.subtitle.hashCode() : 0) + result) * 31;
        result = ((this.preview != null ? this.preview.hashCode() : 0) + result) * 31;
        result = ((this.primaryKey != null ? this.primaryKey.hashCode() : 0) + result) * 31;
        // The 64-bit timestamp is reduced to an int by xoring its upper and lower halves before it
        // is added.
        result = (((this.hasValue != null ? this.hasValue.hashCode() : 0) + result) * 31
                + (int) (this.timestamp ^ this.timestamp >>> 32)) * 31;
        return ((this.previewIcon != null ? this.previewIcon.hashCode() : 0) + result) * 31 + (this.read ? 1 : 0);
    }


    @Override
    public String toString() {
        // Includes only the primary key, preview icon and timestamp; the text fields stay out of
        // log output.
        return "ConversationListItem{"
                + ", mPrimaryKey='" + primaryKey + '\''
                + ", mPreviewIcon='" + previewIcon + '\''
                + ", mTimestamp=" + timestamp
                + '}';
    }
}
