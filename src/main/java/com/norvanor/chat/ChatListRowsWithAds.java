/*
 * Builds the chat list rows, with ads when the session allows them. Active conversations become
 * secret or contact rows, and left or pinned group chats become badge rows, each paired with a
 * sort timestamp. A list of indexes sorted by those timestamps puts the newest first. Promotion or
 * client ad rows are then interleaved at a fixed interval, and unpinned admin groups and group
 * restore placeholders are appended at the end. The model's refreshing flag is set whenever the
 * rows are built.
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
import com.norvanor.group.GroupRestoreInfo;
import com.norvanor.group.sort.GroupRestoreInfoComparator;
import com.norvanor.log.Logger;
import com.norvanor.ui.c.ListRow;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ChatListRowsWithAds extends DerivedList<ListRow> {
    final BbmdsModel model;

    public ChatListRowsWithAds(BbmdsModel model) {
        this.model = model;
    }

    @Override
    protected final List<ListRow> compute() throws ObservableException {
        Value<List<ChatConversation>> activeChannels = this.model.getActiveChannels();
        ObservableList<Chat> observeChats = Alaskaki.getUiModels().queryGroupConversations();
        ObservableList observeGroupRestoreInfos = Alaskaki.getUiModels().queryGroupRestoreStatuses();
        List<ChatConversation> conversations = activeChannels.get();
        // Capacity is the combined count of conversations and group chats; if the branch below is
        // skipped, this list is returned empty.
        int size = conversations.size() + observeChats.get().size();
        ArrayList rows = new ArrayList(size);
        // Rows are built only when isLoaded() is false for the restore infos, the group chats and
        // the conversations; if any of them reports true, the empty list above is returned and
        // refreshing is left as it was.
        if (!observeGroupRestoreInfos.isLoaded() && !observeChats.isLoaded() && !Alaskaki.getDataModel().observeConversation().isLoaded()) {
            this.model.refreshing = true;
            List unpinnedGroupRows = new ArrayList();
            List placeholderRows = new ArrayList();
            final ArrayList timestamps = new ArrayList(size);
            String peerUri = MediaCallManager.getInstance(Alaskaki.getInstance()).getPeerUri();
            Iterator it = conversations.iterator();
            while (it.hasNext()) {
                ChatConversation conversation = (ChatConversation) it.next();
                String participant = null;
                if (conversation.participants != null && conversation.participants.size() > 0) {
                    participant = (String) conversation.participants.get(0);
                }
                // Typing state is keyed by the first participant and the conversation URI joined
                // with a bar, e.g. "p1|c9"; only TriState.YES counts, and a conversation with no
                // participants is never typing.
                boolean typing = participant != null && Alaskaki.getDataModel().getTypingUserUri(new StringBuilder().append(participant).append("|").append(conversation.conversationUri).toString()) == TriState.YES;
                ListRow row;
                long timestamp;
                if (conversation.isChannel) {
                    Channel channel = Alaskaki.getDataModel().getChannel(conversation.channelUri);
                    row = new ListRow.SecretRow(conversation, channel, typing);
                    timestamp = row.timestamp;
                } else {
                    row = new ListRow.ContactRow(conversation, typing);
                    // An inactive one-to-one chat with the current call peer gets Long.MAX_VALUE
                    // so it sorts first; a new chat with nothing pending gets Long.MAX_VALUE - 1,
                    // right after it; any other chat uses its row timestamp.
                    if (!conversation.isActive && participant != null && participant.equals(peerUri)) {
                        timestamp = Long.MAX_VALUE;
                    } else if (conversation.isNew && conversation.pendingCount == 0) {
                        timestamp = 9223372036854775806L;
                    } else {
                        timestamp = row.timestamp;
                    }
                }
                // rows and timestamps stay parallel, with index i in both naming the same row; the
                // index sort below depends on it.
                rows.add(row);
                timestamps.add(Long.valueOf(timestamp));
            }
            for (int i = 0; i < observeChats.get().size(); i++) {
                Chat chat = observeChats.get().get(i);
                ListRow.BadgeRow badgeRow = new ListRow.BadgeRow(observeChats.get().get(i));
                // Left or pinned groups join the timestamp sort. Other groups are kept aside only
                // when their admin state is YES, and are appended unsorted after all sorted and ad
                // rows; the rest are dropped.
                if (chat.leftTime > 0 || Alaskaki.getUiModels().isPinnedGroup(chat.groupUri)) {
                    rows.add(badgeRow);
                    timestamps.add(Long.valueOf(badgeRow.timestamp));
                } else if (Alaskaki.getUiModels().getGroupAdminState(chat.groupUri) == TriState.YES) {
                    unpinnedGroupRows.add(badgeRow);
                }
            }
            // The observed list is copied so sorting does not reorder it; only infos whose exists
            // is YES become placeholders, kept in comparator order.
            List restoreInfos = new ArrayList((Collection) observeGroupRestoreInfos.get());
            Collections.sort(restoreInfos, new GroupRestoreInfoComparator());
            for (int i = 0; i < restoreInfos.size(); i++) {
                GroupRestoreInfo groupRestoreInfo = (GroupRestoreInfo) restoreInfos.get(i);
                ListRow placeholderRow = new ListRow.PlaceholderRow(groupRestoreInfo);
                if (groupRestoreInfo.exists == TriState.YES) {
                    placeholderRows.add(placeholderRow);
                }
            }
            // count covers only the sorted rows, not unpinned groups or placeholders, so the
            // minimum-chats check and the ad spacing ignore those.
            int count = timestamps.size();
            ArrayList order = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                order.add(Integer.valueOf(i));
            }
            // Row indices ordered by descending timestamp
            Collections.sort(order, new Comparator() {
                @Override
                public final int compare(Object lhs, Object rhs) {
                    // Ties return 0 and Collections.sort is stable, so equal timestamps keep
                    // insertion order, with conversations before groups.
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
                // With too few rows, ads disabled or ads not ready, the sorted rows plus the
                // appended lists are returned from inside the try, so the appends after the catch
                // are not reached on this path.
                if (count < Alaskaki.getSessionModel().getMinChatsRequired() || !Alaskaki.getSessionModel().isAdsEnabled() || !Alaskaki.getSessionModel().isChatListAdsReady()) {
                    result.ensureCapacity(count);
                    for (int i = 0; i < count; i++) {
                        result.add(rows.get(((Integer) order.get(i)).intValue()));
                    }
                    result.addAll(unpinnedGroupRows);
                    result.addAll(placeholderRows);
                    return result;
                }
                Alaskaki.getSessionModel().setAdsPending(false);
                // Promotions are capped at the maximum chat list ad count; client ads come from
                // the session's ad items in their sorted order.
                List<Promotion> sortedAdsBefore = AdUtils.getSortedAdsBefore(Alaskaki.getSessionModel().getChatListAds().get(), AdsModel.getMaxChatListAds());
                List<AdRecord> sortOrderedItems = AdUtils.sortOrderedItems(Alaskaki.getSessionModel().chatListAds.getItems());
                int adInterval = Alaskaki.getSessionModel().getChatFrequency();
                int promotionCount = sortedAdsBefore.size();
                int adCount = sortOrderedItems.size() + promotionCount;
                // With no ads at all, the output matches the no-ads path.
                if (adCount == 0) {
                    result.ensureCapacity(count);
                    for (int i = 0; i < count; i++) {
                        result.add(rows.get(((Integer) order.get(i)).intValue()));
                    }
                    result.addAll(unpinnedGroupRows);
                    result.addAll(placeholderRows);
                    return result;
                }
                result.ensureCapacity(adCount + count);
                int firstAdIndex = Alaskaki.getSessionModel().getFirstInsertPosition();
                Logger.debug("Get ChatList ads - Insert ads %d, ", Integer.valueOf(promotionCount));
                // The first slot is at sorted index firstAdIndex - 1, clamped to 0, so a first
                // position of 1 or less puts an ad before the first row.
                int adPosition = Math.max(0, firstAdIndex - 1);
                int orderingIndex = 1;
                // One ad slot every adInterval rows; promotions are preferred over client ads
                for (int i = 0; i <= count; i++) {
                    if (i == adPosition) {
                        boolean added = false;
                        Iterator<Promotion> promotions = sortedAdsBefore.iterator();
                        while (promotions.hasNext()) {
                            Promotion promotion = promotions.next();
                            // The first promotion whose ordering index equals the slot number
                            // wins; the slot number advances even when nothing matches, so that
                            // slot stays empty.
                            if (AdUtils.getOrderingIndex(promotion) == orderingIndex) {
                                result.add(new ListRow.GroupRow(promotion));
                                // The logged position is a one-based count of chat rows, not of
                                // result entries.
                                Logger.debug("Get ChatList ads - Added ad %s with orderingIndex=%d at pos=%d ", promotion.id, Integer.valueOf(orderingIndex), Integer.valueOf(adPosition + 1));
                                added = true;
                                break;
                            }
                        }
                        // Client ads are tried only when no promotion filled the slot, and are
                        // matched by insertPosition against the same slot number.
                        if (!added) {
                            Iterator<AdRecord> clientAds = sortOrderedItems.iterator();
                            while (clientAds.hasNext()) {
                                AdRecord adRecord = clientAds.next();
                                if (adRecord.insertPosition == orderingIndex) {
                                    result.add(new ListRow.MessageRow(adRecord));
                                    Logger.debug("Get ChatList ads- Added clientAd id=%s with orderingIndex=%d at pos=%d ", adRecord.adId, Long.valueOf(adRecord.insertPosition), Integer.valueOf(adPosition + 1));
                                    break;
                                }
                            }
                        }
                        adPosition += adInterval;
                        orderingIndex++;
                    }
                    if (i < count) {
                        result.add(rows.get(((Integer) order.get(i)).intValue()));
                    }
                }
            } catch (Exception e) {
                Logger.error(e, "Get ChatList ads - Failed to insert ads", new Object[0]);
                result.clear();
                result.ensureCapacity(count);
                for (int i = 0; i < count; i++) {
                    result.add(rows.get(((Integer) order.get(i)).intValue()));
                }
            }
            result.addAll(unpinnedGroupRows);
            result.addAll(placeholderRows);
            rows = result;
        }
        return rows;
    }
}
