/*
 * Builds the conversation list items, with ads when the session allows them. Active conversations
 * become channel or contact items, and left or pinned group chats become group items, each with a
 * sort timestamp. A list of indexes sorted by those timestamps puts the newest first. A promotion
 * or client ad item is then inserted at a fixed interval. Unlike the row lists, no restore
 * placeholders or unpinned groups are added and no refreshing flag is set.
 */
package com.norvanor.chat;

import com.norvanor.Alaskaki;
import com.norvanor.ads.AdRecord;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.AdsModel;
import com.norvanor.ads.Promotion;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.call.MediaCallManager;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.Chat;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.ConversationListItem;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ConversationListItems extends DerivedList<ConversationListItem> {
    final BbmdsModel model;

    public ConversationListItems(BbmdsModel model) {
        this.model = model;
    }

    @Override
    protected final List<ConversationListItem> compute() throws ObservableException {
        Value<List<ChatConversation>> activeChannels = this.model.getActiveChannels();
        ObservableList<Chat> observeChats = Alaskaki.getUiModels().queryGroupConversations();
        List<ChatConversation> conversations = activeChannels.get();
        int size = conversations.size() + observeChats.get().size();
        ArrayList items = new ArrayList(size);
        // Items are built only when isLoaded() is false for both the group chats and the
        // conversations; otherwise the empty, presized list is returned.
        if (!observeChats.isLoaded() && !Alaskaki.getDataModel().observeConversation().isLoaded()) {
            final ArrayList timestamps = new ArrayList(size);
            String peerUri = MediaCallManager.getInstance(Alaskaki.getInstance()).getPeerUri();
            Iterator it = conversations.iterator();
            while (it.hasNext()) {
                ChatConversation conversation = (ChatConversation) it.next();
                String participant = null;
                if (conversation.participants != null && conversation.participants.size() > 0) {
                    participant = (String) conversation.participants.get(0);
                }
                // Typing state is keyed by "participant|conversationUri", e.g. "p1|c9"; only
                // TriState.YES counts, and a conversation without participants is never typing.
                boolean typing = participant != null && Alaskaki.getDataModel().getTypingUserUri(new StringBuilder().append(participant).append("|").append(conversation.conversationUri).toString()) == TriState.YES;
                ConversationListItem conversationListItem;
                long timestamp;
                if (conversation.isChannel) {
                    Channel channel = Alaskaki.getDataModel().getChannel(conversation.channelUri);
                    conversationListItem = new ConversationListItem(conversation, channel, typing);
                    timestamp = conversationListItem.getTimestamp();
                } else {
                    conversationListItem = new ConversationListItem(conversation, typing);
                    // An inactive one-to-one chat with the current call peer gets Long.MAX_VALUE
                    // and sorts first; a new chat with nothing pending gets Long.MAX_VALUE - 1,
                    // right after; all others use the item's own timestamp.
                    if (!conversation.isActive && participant != null && participant.equals(peerUri)) {
                        timestamp = Long.MAX_VALUE;
                    } else if (conversation.isNew && conversation.pendingCount == 0) {
                        timestamp = 9223372036854775806L;
                    } else {
                        timestamp = conversationListItem.getTimestamp();
                    }
                }
                // items and timestamps stay parallel by index, which the index sort below relies
                // on.
                items.add(conversationListItem);
                timestamps.add(Long.valueOf(timestamp));
            }
            for (int i = 0; i < observeChats.get().size(); i++) {
                Chat chat = observeChats.get().get(i);
                // Only left or pinned groups appear; a chat with hasSettings is labelled with the
                // name from its group settings, and any other chat is built from the chat alone.
                if (chat.leftTime > 0 || Alaskaki.getUiModels().isPinnedGroup(chat.groupUri)) {
                    ConversationListItem chatItem;
                    if (chat.hasSettings) {
                        chatItem = new ConversationListItem(observeChats.get().get(i), Alaskaki.getUiModels().getGroup(chat.groupUri).name);
                    } else {
                        chatItem = new ConversationListItem(observeChats.get().get(i));
                    }
                    items.add(chatItem);
                    timestamps.add(Long.valueOf(chatItem.getTimestamp()));
                }
            }
            // count is the number of sorted items, and it drives both the minimum-chats check and
            // the ad loop.
            int count = timestamps.size();
            ArrayList order = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                order.add(Integer.valueOf(i));
            }
            // Item indices ordered by descending timestamp
            Collections.sort(order, new Comparator() {
                @Override
                public final int compare(Object lhs, Object rhs) {
                    // Ties return 0 and the sort is stable, so equal timestamps keep conversations
                    // ahead of groups.
                    long rhsTimestamp = ((Long) timestamps.get(((Integer) rhs).intValue())).longValue();
                    long lhsTimestamp = ((Long) timestamps.get(((Integer) lhs).intValue())).longValue();
                    if (rhsTimestamp > lhsTimestamp) {
                        return 1;
                    }
                    if (lhsTimestamp > rhsTimestamp) {
                        return -1;
                    }
                    return 0;
                }
            });
            ArrayList result = new ArrayList();
            try {
                // With too few items, ads disabled or ads not ready, the sorted items are returned
                // straight away, and setAdsPending is not called.
                if (count < Alaskaki.getSessionModel().getMinChatsRequired() || !Alaskaki.getSessionModel().isAdsEnabled() || !Alaskaki.getSessionModel().isChatListAdsReady()) {
                    result.ensureCapacity(count);
                    for (int i = 0; i < count; i++) {
                        result.add(items.get(((Integer) order.get(i)).intValue()));
                    }
                    return result;
                }
                Alaskaki.getSessionModel().setAdsPending(false);
                // Promotions are capped at the maximum chat list ad count; client ads come from
                // the session's items in sorted order.
                List<Promotion> sortedAdsBefore = AdUtils.getSortedAdsBefore(Alaskaki.getSessionModel().getChatListAds().get(), AdsModel.getMaxChatListAds());
                List<AdRecord> sortOrderedItems = AdUtils.sortOrderedItems(Alaskaki.getSessionModel().chatListAds.getItems());
                int adInterval = Alaskaki.getSessionModel().getChatFrequency();
                int promotionCount = sortedAdsBefore.size();
                int adCount = sortOrderedItems.size() + promotionCount;
                if (adCount == 0) {
                    result.ensureCapacity(count);
                    for (int i = 0; i < count; i++) {
                        result.add(items.get(((Integer) order.get(i)).intValue()));
                    }
                    return result;
                }
                result.ensureCapacity(adCount + count);
                int firstAdIndex = Alaskaki.getSessionModel().getFirstInsertPosition();
                Logger.debug("Get ChatList ads - Insert ads %d, ", Integer.valueOf(promotionCount));
                // The first slot sits before sorted index firstAdIndex - 1, clamped to 0; a first
                // position of 0 or 1 both put an ad at the top.
                int adPosition = Math.max(0, firstAdIndex - 1);
                int orderingIndex = 1;
                // One ad slot every adInterval items; promotions are preferred over client ads
                for (int i = 0; i <= count; i++) {
                    if (i == adPosition) {
                        boolean added = false;
                        Iterator<Promotion> promotions = sortedAdsBefore.iterator();
                        while (promotions.hasNext()) {
                            Promotion promotion = promotions.next();
                            // The first promotion whose ordering index equals the slot number is
                            // used, and the slot number rises even when no ad matches.
                            if (AdUtils.getOrderingIndex(promotion) == orderingIndex) {
                                result.add(new ConversationListItem(promotion));
                                // The logged position is one-based among conversation items, not
                                // among result entries.
                                Logger.debug("Get ChatList ads - Added ad %s with orderingIndex=%d at pos=%d ", promotion.id, Integer.valueOf(orderingIndex), Integer.valueOf(adPosition + 1));
                                added = true;
                                break;
                            }
                        }
                        // Client ads are tried only when no promotion matches. Their insertPosition
                        // is matched against the ordering index.
                        if (!added) {
                            Iterator<AdRecord> clientAds = sortOrderedItems.iterator();
                            while (clientAds.hasNext()) {
                                AdRecord adRecord = clientAds.next();
                                if (adRecord.insertPosition == orderingIndex) {
                                    result.add(new ConversationListItem(adRecord));
                                    Logger.debug("Get ChatList ads- Added clientAd id=%s with orderingIndex=%d at pos=%d ", adRecord.adId, Long.valueOf(adRecord.insertPosition), Integer.valueOf(adPosition + 1));
                                    break;
                                }
                            }
                        }
                        adPosition += adInterval;
                        orderingIndex++;
                    }
                    if (i < count) {
                        result.add(items.get(((Integer) order.get(i)).intValue()));
                    }
                }
            } catch (Exception e) {
                Logger.error(e, "Get ChatList ads - Failed to insert ads", new Object[0]);
                result.clear();
                result.ensureCapacity(count);
                for (int i = 0; i < count; i++) {
                    result.add(items.get(((Integer) order.get(i)).intValue()));
                }
            }
            items = result;
        }
        return items;
    }
}
