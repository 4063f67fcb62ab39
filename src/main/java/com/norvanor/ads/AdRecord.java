/*
 * Holds one ad's data: a process-unique id taken from a static counter, a key joining placement
 * and id, and its type, payload, text, timing and display state. equals and hashCode cover the
 * same fifteen fields, including mutable ones such as viewed, viewedTime, closed, title and body.
 * Both results therefore change as the record is updated. markViewed is the only method that
 * changes state; it stamps viewedTime the first time only.
 */
package com.norvanor.ads;

import java.util.concurrent.atomic.AtomicLong;

public class AdRecord {
    /**
     * Shared by all records, subclasses included; getAndIncrement hands out "0", "1", "2" and so
     * on within one process.
     */
    private static final AtomicLong idCounter = new AtomicLong(0);

    public AdRecord(final AdType adType, final Object payload, final String adUnitId, final String adUnit, final String placement, final int priority) {
        this.disabled = false;
        this.lastAccess = 0;
        this.adId = String.valueOf(AdRecord.idCounter.getAndIncrement());
        this.placement = placement;
        this.priority = priority;
        this.adUnitId = adUnitId;
        this.payload = payload;
        this.adUnit = adUnit;
        // For placement "chat" and id "4" the key is "chat_4". A null placement gives "null_4",
        // even though getPlacement reports "".
        this.key = String.format("%s_%s", this.placement, this.adId);
        this.adType = adType;
        // createdTime is in milliseconds; expiresAt starts at 0.
        this.createdTime = System.currentTimeMillis();
        this.expiresAt = 0L;
    }

    public final String getAdId() {
        return this.adId;
    }

    public final String getPlacement() {
        return (this.placement == null) ? "" : this.placement;
    }

    public final Object getPayload() {
        return this.payload;
    }

    public final AdType getAdType() {
        return this.adType;
    }

    @Override
    public int hashCode() {
        // Any field added to equals must also be added here, or equal records could hash
        // differently.
        int result = 1;
        result = 31 * result + ((this.adId == null) ? 0 : this.adId.hashCode());
        // The cast keeps only the low 32 bits of the long timestamp.
        result = 31 * result + (int) this.createdTime;
        result = 31 * result + (int) this.viewedTime;
        result = 31 * result + ((this.payload == null) ? 0 : this.payload.hashCode());
        result = 31 * result + this.adType.hashCode();
        result = 31 * result + (int) this.expiresAt;
        // 1231 and 1237 are the same constants Boolean.hashCode uses for true and false.
        result = 31 * result + (this.viewed ? 1231 : 1237);
        result = 31 * result + (this.closed ? 1231 : 1237);
        result = 31 * result + ((this.body == null) ? 0 : this.body.hashCode());
        result = 31 * result + ((this.title == null) ? 0 : this.title.hashCode());
        result = 31 * result + ((this.key == null) ? 0 : this.key.hashCode());
        result = 31 * result + this.priority;
        result = 31 * result + ((this.placement == null) ? 0 : this.placement.hashCode());
        result = 31 * result + ((this.adUnitId == null) ? 0 : this.adUnitId.hashCode());
        result = 31 * result + ((this.adUnit == null) ? 0 : this.adUnit.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Comparing classes means a record never equals an instance of a subclass, even with equal
        // fields. Subclass fields are not compared.
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final AdRecord adRecord = (AdRecord)o;
        if (this.payload == null) {
            if (adRecord.payload != null) {
                return false;
            }
        }
        else if (!this.payload.equals(adRecord.payload)) {
            return false;
        }
        if (this.adId == null) {
            if (adRecord.adId != null) {
                return false;
            }
        }
        else if (!this.adId.equals(adRecord.adId)) {
            return false;
        }
        if (this.createdTime != adRecord.createdTime) {
            return false;
        }
        if (this.viewedTime != adRecord.viewedTime) {
            return false;
        }
        if (this.adType != adRecord.adType) {
            return false;
        }
        if (this.expiresAt != adRecord.expiresAt) {
            return false;
        }
        if (this.viewed != adRecord.viewed) {
            return false;
        }
        if (this.closed != adRecord.closed) {
            return false;
        }
        if (this.priority != adRecord.priority) {
            return false;
        }
        if (this.key == null) {
            if (adRecord.key != null) {
                return false;
            }
        }
        else if (!this.key.equals(adRecord.key)) {
            return false;
        }
        if (this.placement == null) {
            if (adRecord.placement != null) {
                return false;
            }
        }
        else if (!this.placement.equals(adRecord.placement)) {
            return false;
        }
        if (this.adUnitId == null) {
            if (adRecord.adUnitId != null) {
                return false;
            }
        }
        else if (!this.adUnitId.equals(adRecord.adUnitId)) {
            return false;
        }
        if (this.adUnit == null) {
            if (adRecord.adUnit != null) {
                return false;
            }
        }
        else if (!this.adUnit.equals(adRecord.adUnit)) {
            return false;
        }
        if (this.body == null) {
            if (adRecord.body != null) {
                return false;
            }
        }
        else if (!this.body.equals(adRecord.body)) {
            return false;
        }
        if (this.title == null) {
            if (adRecord.title != null) {
                return false;
            }
        }
        else if (!this.title.equals(adRecord.title)) {
            return false;
        }
        return true;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getBody() {
        return this.body;
    }

    public final void markViewed() {
        // A second call leaves the first viewedTime in place.
        if (!this.viewed) {
            this.viewed = true;
            this.viewedTime = System.currentTimeMillis();
        }
    }

    public enum AdType
    {
        ADMOB_NATIVE_CONTENT(1),
        ADMOB_NATIVE_APP_INSTALL(2),
        ADMOB_BANNER(3),
        FACEBOOK_NATIVE_AD(4),
        INMOBI_BANNER_AD(5),
        INMOBI_NATIVE_STREAM(6),
        INMOBI_NATIVE_STRAND(7),
        UNKNOWN(-1);

        /**
         * Numeric code for the type; UNKNOWN uses -1.
         */
        final int value;

        AdType(final int value) {
            this.value = value;
        }
    }
    public boolean closed;
    public final String adId;
    public String title;
    public String body;
    public Object payload;
    public boolean viewed;
    public final String key;
    public AdType adType;
    public long expiresAt;
    public long createdTime;
    /**
     * Chat list slot of a client ad (1-based); 0 until AdsModel.insertPositionedAd places it.
     */
    public long insertPosition;
    /**
     * Feed position time of a client ad; 0 until the updates feed places it.
     */
    public long positionTime;
    /**
     * Zero until markViewed stamps it in milliseconds.
     */
    long viewedTime;
    String adUnitId;
    String adUnit;
    private String placement;
    int priority;
    private boolean disabled;
    private long lastAccess;
}
