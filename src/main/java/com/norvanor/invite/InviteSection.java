/*
 * Section kinds of the invite list; their ordinals serve as adapter view types.
 */
package com.norvanor.invite;

public enum InviteSection {
    IncomingAds,
    IncomingBBM,
    IncomingGroup,
    InivteToBBM,
    FoundFriends,
    OutgoingInvites,
    NewInvites
}
