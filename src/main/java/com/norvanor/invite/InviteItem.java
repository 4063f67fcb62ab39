package com.norvanor.invite;

import com.norvanor.Alaskaki;
import com.norvanor.ads.Promotion;
import com.norvanor.chat.Invite;
import com.norvanor.group.Conversation;
import com.norvanor.group.GroupInvitationSentEntity;
import com.norvanor.phone.LocalContact;
import com.norvanor.util.GroupUtils;

/**
 * A row is either an invite or a local contact. The section decides which of the two fields is set
 * and read.
 */
public final class InviteItem {
    LocalContact friend;
    InviteSection section;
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
     * and str must not be null.
     */
    public final boolean matchesQuery(String str) {
        String str2 = "";
        switch (this.section) {
            case IncomingAds:
            case IncomingBBM:
            case IncomingGroup:
            case OutgoingInvites:
            case NewInvites:
                // Invite types not listed leave the text empty, so only an empty query matches
                // them.
                switch (this.invite.type) {
                    case CONTACT:
                        Invite invite = (Invite) this.invite.source;
                        str2 = InviteHelper.describeContact(Alaskaki.getInstance(), Alaskaki.getDataModel().getUser(invite.userUri), invite);
                        break;
                    case GROUP:
                        str2 = ((Conversation) this.invite.source).groupName;
                        break;
                    case GROUP_SENT:
                        str2 = GroupUtils.getGroupName((GroupInvitationSentEntity) this.invite.source);
                        break;
                    case SPONSORED_INVITE:
                        str2 = ((Promotion) this.invite.source).header;
                        break;
                }
                break;
            case InivteToBBM:
            case FoundFriends:
                str2 = this.friend.displayName;
                break;
        }
        return str2.toLowerCase().contains(str.toLowerCase());
    }
}
