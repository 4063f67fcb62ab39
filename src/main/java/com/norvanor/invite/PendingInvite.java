/*
 * Turns an ad, a one-to-one invite or a group conversation into one uniform value with a kind, a
 * sortable timestamp, the source entity and a text label. Each constructor sets the kind and
 * copies the time from the source's own field (creationTime, timestamp or sortKey), so mixed lists
 * can be sorted on a single field. The label puts a two-letter tag for the kind in front of the
 * source's id. equals and hashCode both use all four fields, so they agree with each other.
 */
package com.norvanor.invite;

import com.norvanor.ads.Promotion;
import com.norvanor.chat.Invite;
import com.norvanor.chat.core.Entity;
import com.norvanor.group.Conversation;

public final class PendingInvite {
    final InviteType type;
    final long timestamp;
    final Entity source;
    final String label;

    @Override
    public final int hashCode() {
        // Combines source, label, the timestamp folded from 64 to 32 bits by XORing its high and
        // low halves, and type, multiplying by 31 between steps; a null field counts as 0.
        int hashCode = (((((this.source == null ? 0 : this.source.hashCode()) + 31) * 31 + (this.label == null ? 0 : this.label.hashCode())) * 31 + ((int) (this.timestamp ^ (this.timestamp >>> 32)))) * 31) + (this.type != null ? this.type.hashCode() : 0);
        return hashCode;
    }

    @Override
    public final boolean equals(Object obj) {
        // The same instance is equal; null or another class is not. After that, source and label
        // are compared with null handled on either side, then timestamp, then type by reference,
        // which is exact for enum constants.
        boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else if (getClass() != obj.getClass()) {
                result = false;
            } else {
                PendingInvite other = (PendingInvite) obj;
                if (this.source == null) {
                    if (other.source != null) {
                        return false;
                    }
                } else if (!this.source.equals(other.source)) {
                    return false;
                }
                if (this.label == null) {
                    if (other.label != null) {
                        return false;
                    }
                } else if (!this.label.equals(other.label)) {
                    return false;
                }
                if (this.timestamp != other.timestamp) {
                    result = false;
                } else if (this.type != other.type) {
                    result = false;
                }
            }
        }
        return result;
    }

    public PendingInvite(Promotion promotion) {
        this.type = InviteType.SPONSORED_INVITE;
        this.timestamp = promotion.creationTime;
        this.source = promotion;
        // A promotion with id 7 gets the label "AD 7". The prefixes differ by kind, so an ad and
        // an invite with the same id still get distinct labels.
        this.label = "AD " + promotion.id;
    }

    public PendingInvite(Invite invite) {
        this.type = InviteType.CONTACT;
        this.timestamp = invite.timestamp;
        this.source = invite;
        this.label = "PC " + invite.inviteId;
    }

    public PendingInvite(Conversation conversation) {
        this.type = InviteType.GROUP;
        // Group invitations have no timestamp field here, so the conversation's sortKey takes its
        // place and decides where the group appears in the merged sort.
        this.timestamp = conversation.sortKey;
        this.source = conversation;
        this.label = "GI " + conversation.groupUri;
    }

    /**
     * The kind of source a PendingInvite wraps. Each constructor above sets one of these
     * constants.
     */
    public enum InviteType {
        CONTACT("Contact"),
        GROUP("Group"),
        GROUP_SENT("Group Sent"),
        SPONSORED_INVITE("Sponsored Invite");

        private String label;

        InviteType(String label) {
            this.label = label;
        }
    }
}
