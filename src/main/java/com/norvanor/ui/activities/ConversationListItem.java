/*
 * Row model for a conversation list. Each row holds one kind of entry: a conversation, optionally
 * with a Channel; a group Chat; a Promotion; or an AdRecord. Each constructor fills the field for
 * its kind, nulls the others, and sets the isGroup, isPromoted and isNativeAd flags and the
 * ItemType. getLabel and getTimestamp read those flags in a fixed order and return the key and
 * time of whichever source object is set.
 */
package com.norvanor.ui.activities;

import com.norvanor.ads.AdRecord;
import com.norvanor.ads.Promotion;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.group.Chat;

public final class ConversationListItem {
    public final Chat contact;
    public final ChatConversation conversation;
    public final boolean isPinned;
    public final Channel participant;
    private final Promotion adData;
    private final AdRecord nativeAdData;
    private Boolean flagUnused;
    public String subtitle;
    private String title = "";
    public ItemType type;
    public Boolean isGroup = false;
    public Boolean isPromoted = false;
    private Boolean isNativeAd = false;
    public int index = 0;

    /**
     * A conversation row tied to a Channel, kept in participant. The two-argument form below is
     * the same except that participant stays null.
     */
    public ConversationListItem(ChatConversation conversation, Channel channel, boolean isPinned) {
        this.conversation = conversation;
        this.isGroup = false;
        this.contact = null;
        this.participant = channel;
        this.adData = null;
        this.nativeAdData = null;
        this.isPromoted = false;
        this.isNativeAd = false;
        this.isPinned = isPinned;
        this.type = ItemType.CONVERSATION;
    }

    public ConversationListItem(ChatConversation conversation, boolean isPinned) {
        this.conversation = conversation;
        this.isGroup = false;
        this.contact = null;
        this.participant = null;
        this.adData = null;
        this.nativeAdData = null;
        this.isPromoted = false;
        this.isNativeAd = false;
        this.isPinned = isPinned;
        this.type = ItemType.CONVERSATION;
    }

    /**
     * Group rows come from a Chat and still report ItemType.CONVERSATION. isGroup is what tells
     * them apart, and it makes getLabel return the chat's uri.
     */
    public ConversationListItem(Chat chat) {
        this.contact = chat;
        this.isGroup = true;
        this.flagUnused = false;
        this.conversation = null;
        this.participant = null;
        this.adData = null;
        this.nativeAdData = null;
        this.isPromoted = false;
        this.isNativeAd = false;
        this.isPinned = false;
        this.type = ItemType.CONVERSATION;
    }

    /**
     * Like the Chat-only constructor, but also records a title, which otherwise stays the empty
     * string.
     */
    public ConversationListItem(Chat chat, String title) {
        this.contact = chat;
        this.title = title;
        this.isGroup = true;
        this.flagUnused = false;
        this.conversation = null;
        this.participant = null;
        this.adData = null;
        this.nativeAdData = null;
        this.isPromoted = false;
        this.isNativeAd = false;
        this.isPinned = false;
        this.type = ItemType.CONVERSATION;
    }

    /**
     * A Promotion becomes an AD row; isPromoted makes getLabel return its id and getTimestamp its
     * creationTime.
     */
    public ConversationListItem(Promotion promotion) {
        this.conversation = null;
        this.contact = null;
        this.isGroup = false;
        this.participant = null;
        this.adData = promotion;
        this.nativeAdData = null;
        this.isPromoted = true;
        this.isNativeAd = false;
        this.isPinned = false;
        this.type = ItemType.AD;
    }

    public ConversationListItem(AdRecord adRecord) {
        this.conversation = null;
        this.contact = null;
        this.isGroup = false;
        this.participant = null;
        this.adData = null;
        this.nativeAdData = adRecord;
        this.isPromoted = false;
        this.isNativeAd = true;
        this.isPinned = false;
        // The ad's type picks the ItemType: the two AdMob kinds and the Facebook kind map one to
        // one, and any other value becomes UNSUPPORTED.
        AdRecord.AdType adType = adRecord.adType;
        ItemType itemType;
        switch (adType) {
            case ADMOB_NATIVE_APP_INSTALL:
                itemType = ItemType.ADMOB_NATIVE_APP_INSTALL;
                break;
            case ADMOB_NATIVE_CONTENT:
                itemType = ItemType.ADMOB_NATIVE_CONTENT;
                break;
            case FACEBOOK_NATIVE_AD:
                itemType = ItemType.FACEBOOK_NATIVE_AD;
                break;
            default:
                itemType = ItemType.UNSUPPORTED;
                break;
        }
        this.type = itemType;
    }

    public final String getLabel() {
        // isNativeAd is checked first, then isPromoted, then isGroup, and conversation is read
        // only when all three are false. Each constructor sets at most one flag true, so exactly
        // one source object is consulted.
        return this.isNativeAd != false ? this.nativeAdData.key : (this.isPromoted != false ? this.adData.id : (this.isGroup != false ? this.contact.uri : this.conversation.conversationUri));
    }

    public final long getTimestamp() {
        // Same dispatch as getLabel; the time field differs by source: createdTime, creationTime
        // or timestamp.
        return this.isNativeAd != false ? this.nativeAdData.createdTime : (this.isPromoted != false ? this.adData.creationTime : (this.isGroup != false ? this.contact.timestamp : this.conversation.timestamp));
    }

    public enum ItemType {
        CONVERSATION,
        AD,
        ADMOB_NATIVE_CONTENT,
        ADMOB_NATIVE_APP_INSTALL,
        FACEBOOK_NATIVE_AD,
        UNSUPPORTED
    }

}
