/*
 * Extends the ad record with an expanded flag and a slot index, fixing the record's ad type in the
 * constructor and passing the other arguments through to the parent.
 */
package com.norvanor.ads;

public final class FacebookAdRecord extends AdRecord {
    public boolean expanded;
    public int slotIndex;

    public FacebookAdRecord(final Object facebookNativeAdObj, final String adUnitId, final String title, final String placement, final int adPriority, final boolean expanded, final int slotIdx) {
        super(AdType.FACEBOOK_NATIVE_AD, facebookNativeAdObj, adUnitId, title, placement, adPriority);
        this.expanded = expanded;
        this.slotIndex = slotIdx;
    }

    public final boolean isExpanded() {
        return this.expanded;
    }

    public final int getSlotIndex() {
        return this.slotIndex;
    }
}
