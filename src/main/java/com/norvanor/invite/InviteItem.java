/*
 * Holds one row of the invite list. A row carries either a PendingInvite (built through create) or
 * a LocalContact (built through the package constructor), plus its InviteSection. The section
 * decides which of the two fields is set and read. matchesQuery uses the section to pick the text
 * that a search query is compared against.
 */
package com.norvanor.invite;

import com.norvanor.Alaskaki;
import com.norvanor.ads.Promotion;
import com.norvanor.chat.Invite;
import com.norvanor.group.Conversation;
import com.norvanor.group.GroupInvitationSentEntity;
import com.norvanor.phone.LocalContact;
import com.norvanor.util.GroupUtils;

public final class InviteItem {
    /**
     * Set only by the contact constructor; null for rows built from a pending invite.
     */
    LocalContact friend;
    InviteSection section;
    /**
     * Set only through create; null for contact rows.
     */
    PendingInvite invite;

    private InviteItem(PendingInvite pendingInvite, InviteSection inviteSection) {
        this.invite = pendingInvite;
        this.section = inviteSection;
    }

    InviteItem(LocalContact localContact, InviteSection inviteSection) {
        this.friend = localContact;
        this.section = inviteSection;
    }

    public static InviteItem create(PendingInvite pendingInvite, InviteSection inviteSection) {
        return new InviteItem(pendingInvite, inviteSection);
    }

    /**
     * Case-insensitive substring match using the default locale. An empty query matches every row,
     * and query must not be null.
     */
    public final boolean matchesQuery(String query) {
        // Stays empty when the invite type matches no case, so then only an empty query matches.
        String text = "";
        switch (this.section) {
            case IncomingAds:
            case IncomingBBM:
            case IncomingGroup:
            case OutgoingInvites:
            case NewInvites:
                // These sections read invite, so it must be non-null here, and source must fit the
                // cast for its type: for example, a GROUP invite must hold a Conversation.
                switch (this.invite.type) {
                    case CONTACT:
                        Invite invite = (Invite) this.invite.source;
                        text = InviteHelper.describeContact(Alaskaki.getInstance(), Alaskaki.getDataModel().getUser(invite.userUri), invite);
                        break;
                    case GROUP:
                        text = ((Conversation) this.invite.source).groupName;
                        break;
                    case GROUP_SENT:
                        text = GroupUtils.getGroupName((GroupInvitationSentEntity) this.invite.source);
                        break;
                    case SPONSORED_INVITE:
                        text = ((Promotion) this.invite.source).header;
                        break;
                }
                break;
            case InivteToBBM:
            case FoundFriends:
                text = this.friend.displayName;
                break;
        }
        return text.toLowerCase().contains(query.toLowerCase());
    }
}
