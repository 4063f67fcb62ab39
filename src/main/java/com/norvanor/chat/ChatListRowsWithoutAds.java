/*
 * Builds the chat list without ads. Contact rows come from non-blocked conversations that are
 * visible, active, have participants, and have either unread messages or a non-empty "message"
 * field. Left or pinned group chats become badge rows, and both kinds are sorted newest first.
 * Unpinned admin groups and named restore placeholders are then appended. Contacts are filtered
 * before the load check, but the list is returned empty unless that check passes.
 */
package com.norvanor.chat;

import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.d.text.DerivedList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupRestoreInfo;
import com.norvanor.group.sort.GroupRestoreInfoComparator;
import com.norvanor.ui.c.ListRow;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ChatListRowsWithoutAds extends DerivedList<ListRow> {
    final BbmdsModel model;

    public ChatListRowsWithoutAds(BbmdsModel model) {
        this.model = model;
    }

    @Override
    protected final List<ListRow> compute() throws ObservableException {
        List<ChatConversation> conversations = this.model.getNonBlockedContacts().get();
        List contactRows = new ArrayList();
        for (ChatConversation conversation : conversations) {
            if (conversation.visible == TriState.YES && conversation.isActive && conversation.participants != null) {
                // A conversation with no unread messages still shows when its data carries a
                // non-empty "message" string; TextUtils.isEmpty treats null as empty.
                if (conversation.numUnreadMessages > 0 || !TextUtils.isEmpty(conversation.data.optString("message"))) {
                    String participant = null;
                    if (!(conversation.participants == null || conversation.participants.size() <= 0 || conversation.participants == null)) {
                        participant = (String) conversation.participants.get(0);
                    }
                    // Typing is looked up under "participant|conversationUri" and counts only for
                    // TriState.YES.
                    boolean typing = participant != null && Alaskaki.getDataModel().getTypingUserUri(new StringBuilder().append(participant).append("|").append(conversation.conversationUri).toString()) == TriState.YES;
                    contactRows.add(new ListRow.ContactRow(conversation, typing));
                }
            }
        }
        ObservableList<Chat> observeChats = Alaskaki.getUiModels().queryGroupConversations();
        ObservableList observeGroupRestoreInfos = Alaskaki.getUiModels().queryGroupRestoreStatuses();
        int chatCount = observeChats.get().size();
        // Capacity also counts the restore infos, since placeholders may be appended to this same
        // list.
        int size = ((List) observeGroupRestoreInfos.get()).size() + chatCount + contactRows.size();
        ArrayList rows = new ArrayList(size);
        // Rows are built only when both group queries report isLoaded() false; otherwise the empty
        // list is returned.
        if (!observeGroupRestoreInfos.isLoaded() && !observeChats.isLoaded()) {
            List unpinnedGroupRows = new ArrayList();
            for (int i = 0; i < observeChats.get().size(); i++) {
                Chat chat = observeChats.get().get(i);
                ListRow.BadgeRow badgeRow = new ListRow.BadgeRow(observeChats.get().get(i));
                // Left or pinned groups are sorted together with contacts; unpinned groups count
                // only when their admin state is YES, and they are appended after the sort.
                if (chat.leftTime > 0 || Alaskaki.getUiModels().isPinnedGroup(chat.groupUri)) {
                    rows.add(badgeRow);
                } else if (Alaskaki.getUiModels().getGroupAdminState(chat.groupUri) == TriState.YES) {
                    unpinnedGroupRows.add(badgeRow);
                }
            }
            if (contactRows.size() > 0) {
                rows.addAll(contactRows);
            }
            // Latest timestamp first
            Collections.sort(rows, new Comparator() {
                @Override
                public final int compare(Object lhs, Object rhs) {
                    ListRow rhsRow = (ListRow) rhs;
                    ListRow lhsRow = (ListRow) lhs;
                    // Ties return 0 and the sort is stable, so equal timestamps keep groups ahead
                    // of contacts.
                    if (rhsRow.timestamp < lhsRow.timestamp) {
                        return -1;
                    }
                    if (rhsRow.timestamp > lhsRow.timestamp) {
                        return 1;
                    }
                    return 0;
                }
            });
            List restoreInfos = new ArrayList((List) observeGroupRestoreInfos.get());
            Collections.sort(restoreInfos, new GroupRestoreInfoComparator());
            rows.addAll(unpinnedGroupRows);
            for (int i = 0; i < restoreInfos.size(); i++) {
                GroupRestoreInfo groupRestoreInfo = (GroupRestoreInfo) restoreInfos.get(i);
                ListRow.PlaceholderRow placeholderRow = new ListRow.PlaceholderRow(groupRestoreInfo);
                // A placeholder needs exists YES and a non-null, non-empty name; infos failing
                // either test are skipped.
                if (groupRestoreInfo.exists == TriState.YES && groupRestoreInfo.name != null && !groupRestoreInfo.name.isEmpty()) {
                    rows.add(placeholderRow);
                }
            }
        }
        return rows;
    }
}
